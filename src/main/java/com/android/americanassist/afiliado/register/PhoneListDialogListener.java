package com.android.americanassist.afiliado.register;

import com.android.americanassist.afiliado.dialogs.CallDialog;

/**
 * Calls the phone tapped in the list of phones shown by ValidateDocumentAndPoliceActivity.
 */
public class PhoneListDialogListener implements CallDialog.CallListener {

    private final ValidateDocumentAndPoliceActivity mActivity;

    public PhoneListDialogListener(ValidateDocumentAndPoliceActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onCall(String phone) {
        mActivity.requestCallPermissions(phone);
    }
}
