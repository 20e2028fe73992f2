/*
 * Fetches the shopping list over Retrofit and turns the reply into one of two callback calls. The
 * constructor builds the Webservice for the configured server type and copies the client, country
 * and account id from PamData, so each instance keeps the values saved when it was created.
 * getShoppingList() queues the call. A reply flagged as an error and every error or failure path
 * end in onFailure with a message, and only a clean body reaches onSuccess.
 */
package com.android.americanassist.afiliado.payment.internal.repository;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.general.connection.CallBackCustom;
import com.android.americanassist.afiliado.general.connection.RetrofitManager;
import com.android.americanassist.afiliado.general.connection.Webservice;
import com.android.americanassist.afiliado.general.server.ApiRestHelper;
import com.android.americanassist.afiliado.general.utils.ConfigUtils;
import com.android.americanassist.afiliado.payment.internal.model.ShoppingListResponse;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Server access of the shopping list. Client, country and account are read from PamData once.
 */
public class ShoppingListRepository {

    private Context mContext;
    private Webservice mWebservice;
    private String mCveAffiliate, mCountry, mAccountId;

    public ShoppingListRepository(Context context) {
        mContext = context;
        mWebservice = new RetrofitManager().create(ConfigUtils.getTypeConfigurationsEnviroment(context, "type_url_server"));
        SharedPreferences pref = context.getSharedPreferences("PamData", Context.MODE_PRIVATE);
        mCveAffiliate = pref.getString("cliente", "");
        mCountry = pref.getString("country", "");
        // An account id that was never saved is sent as "0"; the client and country fall back to
        // an empty string.
        mAccountId = pref.getString("idcuenta", "0");
    }

    public void getShoppingList(final ApiRestHelper.ShoppingListCallback callback) {
        mWebservice.getShoppingList(ConfigUtils.getLanguage(mContext), mCveAffiliate, mCountry, mAccountId).enqueue(new CallBackCustom<ShoppingListResponse>(mContext) {
            @Override
            public void onResponse(Call<ShoppingListResponse> call, Response<ShoppingListResponse> response) {
                // Each override calls its CallBackCustom counterpart first, so the base class
                // still does its own handling before the caller is told.
                super.onResponse(call, response);
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().error) {
                        callback.onFailure(response.body().message);
                    } else {
                        callback.onSuccess(response.body());
                    }
                }
            }

            @Override
            public void onError(String message) {
                super.onError(message);
                callback.onFailure(message);
            }

            @Override
            public void onError(String message, int code) {
                super.onError(message, code);
                callback.onFailure(message);
            }

            @Override
            public void onFailure(Call<ShoppingListResponse> call, Throwable t) {
                super.onFailure(call, t);
                // A transport failure gives the caller the localized connection message instead of
                // the Throwable's text.
                callback.onFailure(mContext.getString(R.string.error_conexion_internet));
            }
        });
    }
}
