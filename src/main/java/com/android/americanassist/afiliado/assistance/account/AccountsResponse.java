package com.android.americanassist.afiliado.assistance.account;

/**
 * The accounts of the affiliate. Only its type is used (ApiRestHelper.AccountsListCallback); the
 * accounts themselves reach the screens as AccountForTheInternalProcess.
 */
public class AccountsResponse {
}
