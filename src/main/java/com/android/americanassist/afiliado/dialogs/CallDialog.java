package com.android.americanassist.afiliado.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.call.GetPhonesResponse;

/**
 * Shows the call-center phone and hands it to the listener when the user chooses to call.
 */
public class CallDialog extends Dialog {

    private GetPhonesResponse mPhonesResponse;
    private CallListener mCallListener;

    public CallDialog(Context context, GetPhonesResponse phonesResponse, CallListener callListener) {
        super(context);
        mPhonesResponse = phonesResponse;
        mCallListener = callListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_call);

        TextView phoneTextView = findViewById(R.id.text_view_phone);
        phoneTextView.setText(mPhonesResponse.numberGeneral);
        Button callButton = findViewById(R.id.button_call);
        callButton.setOnClickListener(v -> {
            mCallListener.onCall(mPhonesResponse.numberGeneral);
            dismiss();
        });
        Button cancelButton = findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(v -> dismiss());
    }

    /**
     * Receives the phone number the user chose to call.
     */
    public interface CallListener {
        void onCall(String phone);
    }
}
