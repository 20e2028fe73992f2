package com.android.americanassist.afiliado.general.connection;

import android.content.Context;
import android.util.Log;

import com.android.americanassist.afiliado.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shared handling of a request's outcome. Subclasses call super first and then read the response
 * themselves: a 2xx response is left to them, an HTTP 400 or 500 is reported through
 * onError(message) and any other status through onError(message, code), with a localized text.
 * A transport failure is only logged here.
 */
public class CallBackCustom<T> implements Callback<T> {

    private static final String TAG = "CallBackCustom";

    private final Context mContext;

    public CallBackCustom(Context context) {
        mContext = context;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) return;
        switch (response.code()) {
            case 400:
                onError(mContext.getString(R.string.error_cuatroscientos));
                break;
            case 500:
                onError(mContext.getString(R.string.error_quinientos));
                break;
            default:
                onError(mContext.getString(R.string.error_distinto), response.code());
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        Log.e(TAG, "request failed: " + call.request().url(), t);
    }

    public void onError(String message) {
        Log.e(TAG, message);
    }

    public void onError(String message, int code) {
        Log.e(TAG, code + " " + message);
    }
}
