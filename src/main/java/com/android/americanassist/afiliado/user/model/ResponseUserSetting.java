package com.android.americanassist.afiliado.user.model;

/**
 * The affiliate's stored settings. No caller reads a field of it yet.
 */
public class ResponseUserSetting {
}
