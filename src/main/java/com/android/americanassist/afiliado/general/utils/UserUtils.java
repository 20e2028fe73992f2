package com.android.americanassist.afiliado.general.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The session's auth token and the device's notification token, kept in the default preferences.
 */
public class UserUtils {

    private static final String AUTH_TOKEN = "auth_token";
    private static final String NOTIFICATION_TOKEN = "notification_token";

    private static SharedPreferences getSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getTokenAuth(Context context) {
        return getSharedPreferences(context).getString(AUTH_TOKEN, "");
    }

    public static void setAuthToken(Context context, String token) {
        getSharedPreferences(context).edit().putString(AUTH_TOKEN, token).apply();
    }

    /**
     * Empty until a push service stores a token for this device.
     */
    public static String getNotificationToken(Context context) {
        return getSharedPreferences(context).getString(NOTIFICATION_TOKEN, "");
    }
}
