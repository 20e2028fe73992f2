// Stand-in for com.link2loyalty.bwigomdlib.StartCls (the loyalty library), which can't be had here.
// It does nothing but log that the loyalty event was asked for.
package com.link2loyalty.bwigomdlib;

import android.content.Context;
import android.util.Log;

public class StartCls {

    private static final String TAG = "StartCls";

    public StartCls(Context context) {
    }

    /** Logs the loyalty event for this client and account; nothing is sent anywhere. */
    public void startevent(String client, String accountId) {
        Log.i(TAG, "startevent client=" + client + " account=" + accountId);
    }
}
