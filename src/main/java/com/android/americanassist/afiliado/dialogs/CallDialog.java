/*
 * The dialog takes a phones reply and a listener, and onCreate wires its views from them. The
 * general number has its own call button. The account list goes to PhoneNumbersAndAccountAdapter,
 * whose row taps go through the same listener. Each call path notifies the listener and then
 * dismisses, while cancel dismisses without calling.
 */
package com.android.americanassist.afiliado.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.call.GetPhonesResponse;
import com.android.americanassist.afiliado.call.PhoneNumbersAndAccountAdapter;

/**
 * Shows the call-center phone and the account's lines with their phones, and hands the phone the
 * user chooses to the listener.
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
        // requestWindowFeature must run before setContentView or the window throws. Removing the
        // title and clearing the background leaves only the layout's own shape visible.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_call);

        TextView phoneTextView = findViewById(R.id.text_view_phone);
        phoneTextView.setText(mPhonesResponse.numberGeneral);
        Button callButton = findViewById(R.id.button_call);
        callButton.setOnClickListener(v -> {
            // mCallListener is used here without a null check, unlike in the adapter, so the
            // constructor must receive one.
            mCallListener.onCall(mPhonesResponse.numberGeneral);
            dismiss();
        });
        PhoneNumbersAndAccountAdapter adapter = new PhoneNumbersAndAccountAdapter(getContext(), mPhonesResponse.numbersAccountsResponses);
        // Wrapping the listener makes a row tap also dismiss the dialog, which the adapter alone
        // does not do.
        adapter.setCallListener(phone -> {
            mCallListener.onCall(phone);
            dismiss();
        });
        RecyclerView accountsRecyclerView = findViewById(R.id.recycler_view_accounts);
        accountsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        accountsRecyclerView.setAdapter(adapter);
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
