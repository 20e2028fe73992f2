package com.android.americanassist.afiliado.general.utils;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

public class DialogUtils {

    /**
     * An indeterminate progress dialog with the given text, which the user cannot cancel. It is
     * built, not shown.
     */
    public static MaterialDialog getProgressBar(Context context, String message) {
        return new MaterialDialog.Builder(context)
                .content(message)
                .progress(true, 0)
                .cancelable(false)
                .build();
    }
}
