/*
 * Asks the server for the affiliate's current state, reporting whether the session is still valid.
 * The constructor caches country, client cve and account id from the "PamData" preferences.
 * getStateAffiliate sends a request only when all three pass ConfigUtils.validateString; otherwise
 * nothing is sent and the callback is never called. The response leads to onSuccess with the body
 * message, or to onExpiredSession when the body is flagged as error.
 */
package com.android.americanassist.afiliado.user.repository;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.general.StateAffiliateResponse;
import com.android.americanassist.afiliado.general.connection.CallBackCustom;
import com.android.americanassist.afiliado.general.connection.RetrofitManager;
import com.android.americanassist.afiliado.general.connection.Webservice;
import com.android.americanassist.afiliado.general.server.ApiRestHelper;
import com.android.americanassist.afiliado.general.utils.ConfigUtils;
import com.android.americanassist.afiliado.general.utils.UserUtils;

import retrofit2.Call;
import retrofit2.Response;

public class UserStatusRepository {

    private Webservice mWebservice;
    private Context mContext;
    private String mCountry;
    private String mAffiliateCve;
    private String mAccountId;

    /**
     * Values are read once; a later change in preferences only shows in a new instance.
     */
    public UserStatusRepository(Context context) {
        mContext = context;
        mWebservice = new RetrofitManager().create(ConfigUtils.getTypeConfigurationsEnviroment(context, "type_url_server"));

        SharedPreferences sp = mContext.getSharedPreferences("PamData", Context.MODE_PRIVATE);
        mCountry = sp.getString("country", null);
        mAffiliateCve = sp.getString("cliente", null);
        mAccountId = sp.getString("idcuenta", null);
    }

    public void getStateAffiliate(ApiRestHelper.GetUserStateCallback mCallback) {
        if (ConfigUtils.validateString(mCountry) && ConfigUtils.validateString(mAffiliateCve) && ConfigUtils.validateString(mAccountId)) {
            // The auth token is read at call time through the application context, together with
            // the cached values.
            mWebservice.getStateAffiliate(ConfigUtils.getLanguage(mContext), mCountry, UserUtils.getTokenAuth(mContext.getApplicationContext()), mAffiliateCve, mAccountId)
                    .enqueue(new CallBackCustom<StateAffiliateResponse>(mContext) {
                        @Override
                        public void onResponse(Call<StateAffiliateResponse> call, Response<StateAffiliateResponse> response) {
                            super.onResponse(call, response);
                            if (response.isSuccessful()) {
                                // A successful status with the error flag unset counts as a live
                                // session, and the body message goes to onSuccess.
                                if (!response.body().error) {
                                    mCallback.onSuccess(response.body().message);
                                } else {
                                    // An empty or null server message falls back to
                                    // R.string.su_sesion_caduco, so onExpiredSession always gets a
                                    // text.
                                    if (response.body().message != null && !response.body().message.isEmpty()) {
                                        mCallback.onExpiredSession(response.body().message);
                                    } else {
                                        mCallback.onExpiredSession(mContext.getString(R.string.su_sesion_caduco));
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(String message) {
                            super.onError(message);
                            // Errors from CallBackCustom are also treated as an expired session,
                            // and only when a callback was given.
                            if (mCallback != null) {
                                mCallback.onExpiredSession(message);
                            }
                        }

                        @Override
                        public void onFailure(Call<StateAffiliateResponse> call, Throwable t) {
                            // Network failures only run the shared CallBackCustom handling;
                            // mCallback is not told.
                            super.onFailure(call, t);
                        }
                    });
        }
    }

}
