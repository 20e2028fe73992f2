package com.android.americanassist.afiliado.assistance.family

import com.android.americanassist.afiliado.dialogs.CallDialog

/**
 * Calls the phone of the row the user picked in the list of phones and accounts.
 */
class DisplayCallListListener(private val fragment: ItemFamilyFragment) : CallDialog.CallListener {

    override fun onCall(phone: String) {
        fragment.requestCallPermissions(phone)
    }
}
