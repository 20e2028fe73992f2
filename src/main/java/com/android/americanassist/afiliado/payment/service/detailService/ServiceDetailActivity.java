/*
 * Loads one service's detail from ServiceDetailRepository and shows its name, description and
 * cost. The service id and the internal-purchases flag come from the starting intent; the flag
 * only decides whether the pay button appears once the detail arrives. The payment URL from the
 * reply is kept in mPaymentUrl. The pay button opens that URL in WebViewActivity, or shows a
 * notice when validateString rejects it. A failed load puts the error text in the description
 * field.
 */
package com.android.americanassist.afiliado.payment.service.detailService;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.general.server.ApiRestHelper;
import com.android.americanassist.afiliado.general.utils.ConfigUtils;
import com.android.americanassist.afiliado.general.utils.UserUtils;
import com.android.americanassist.afiliado.payment.service.detailService.model.ServiceDetailResponse;
import com.android.americanassist.afiliado.payment.service.detailService.repository.ServiceDetailRepository;
import com.android.americanassist.afiliado.webview.WebViewActivity;

/**
 * Detail of a service to buy. In the internal purchases module it offers the card payment, which
 * opens the payment page of the service.
 */
public class ServiceDetailActivity extends AppCompatActivity {

    /**
     * Intent extra key; ShoppingListFragment sets it to true, and a missing extra reads as false.
     */
    public static final String INTERNAL_PURCHASES_MODULE = "modulo_compras_internas";

    private TextView mNameTextView, mDescriptionTextView, mCostTextView;
    private Button mPayButton;
    private ProgressBar mProgressBar;
    private String mPaymentUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_detail);
        setTitle(R.string.detalle_del_servicio);

        mNameTextView = findViewById(R.id.textViewServiceName);
        mDescriptionTextView = findViewById(R.id.textViewServiceDescription);
        mCostTextView = findViewById(R.id.textViewServiceCost);
        mPayButton = findViewById(R.id.buttonPayCard);
        mProgressBar = findViewById(R.id.progressBarServiceDetail);

        // Hidden until the detail arrives, so the button can't be tapped before mPaymentUrl has
        // been filled.
        mPayButton.setVisibility(View.GONE);
        mPayButton.setOnClickListener(v -> {
            if (ConfigUtils.validateString(mPaymentUrl)) {
                startActivity(new Intent(this, WebViewActivity.class).putExtra(WebViewActivity.URL_WEB, mPaymentUrl));
            } else {
                Toast.makeText(this, R.string.no_se_configura_url, Toast.LENGTH_SHORT).show();
            }
        });

        boolean internalPurchases = getIntent().getBooleanExtra(INTERNAL_PURCHASES_MODULE, false);
        String serviceId = getIntent().getStringExtra("idProgramService");
        // A missing service id is sent as an empty string rather than null; the token is read
        // through the application context.
        new ServiceDetailRepository(this).getServiceDetail(UserUtils.getTokenAuth(getApplicationContext()), serviceId != null ? serviceId : "",
                new ApiRestHelper.ServiceDetailCallback() {
                    @Override
                    public void onSuccess(ServiceDetailResponse serviceDetailResponse) {
                        mProgressBar.setVisibility(View.GONE);
                        mNameTextView.setText(serviceDetailResponse.serviceName);
                        mDescriptionTextView.setText(serviceDetailResponse.description);
                        mCostTextView.setText(serviceDetailResponse.cost);
                        mPaymentUrl = serviceDetailResponse.paymentUrl;
                        // This is the only place where the button can become visible, and only
                        // when the screen was opened with the flag.
                        mPayButton.setVisibility(internalPurchases ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onFailure(String error) {
                        mProgressBar.setVisibility(View.GONE);
                        // On failure the button stays hidden and the error replaces the
                        // description text.
                        mDescriptionTextView.setText(error);
                    }
                });
    }
}
