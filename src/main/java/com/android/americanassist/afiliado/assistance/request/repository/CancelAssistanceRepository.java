/*
 * Sends the cancellation of an assistance, with the user's reason, to the app server and reports
 * the outcome to a callback. One overload passes the whole reply on; the other wraps it so that
 * its callback gets only the server's message. The country and token are read once, when the
 * repository is built, and go with every cancellation it sends. A 2xx body whose error flag is
 * true, a non-2xx reply and a request that never got a reply each become a failure text.
 */
package com.android.americanassist.afiliado.assistance.request.repository;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.general.connection.CallBackCustom;
import com.android.americanassist.afiliado.general.connection.RetrofitManager;
import com.android.americanassist.afiliado.general.connection.Webservice;
import com.android.americanassist.afiliado.general.server.ApiRestHelper;
import com.android.americanassist.afiliado.general.utils.ConfigUtils;
import com.android.americanassist.afiliado.general.utils.ErrorUtils;
import com.android.americanassist.afiliado.general.utils.UserUtils;
import com.android.americanassist.afiliado.tracking.model.CanceledAssistanceResponse;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Cancels an assistance of the affiliate, with the reason the user typed.
 */
public class CancelAssistanceRepository {

    private Context mContext;
    private Webservice mWebservice;
    /**
     * Read once in the constructor, so a repository built before these values change keeps sending
     * the old ones.
     */
    private String country;
    private String token;

    public CancelAssistanceRepository(Context context) {
        this.mContext = context;
        mWebservice = new RetrofitManager().create(ConfigUtils.getTypeConfigurationsEnviroment(mContext, "type_url_server"));
        SharedPreferences prefs = mContext.getSharedPreferences("PamData", Context.MODE_PRIVATE);
        country = prefs.getString("country", "");
        token = UserUtils.getTokenAuth(mContext);
    }

    /**
     * For callers that only need the server's message of the cancellation.
     */
    public void sendResponseCancelAssistance(String idAssistance, String reason, final ApiRestHelper.GeneralCallback callback) {
        // Adapts the text-only callback: on success it receives just the reply's message field.
        sendResponseCancelAssistance(idAssistance, reason, new ApiRestHelper.CanceledAssistance() {
            @Override
            public void onSuccess(CanceledAssistanceResponse response) {
                callback.onSuccess(response.message);
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        });
    }

    public void sendResponseCancelAssistance(String idAssistance, String reason, final ApiRestHelper.CanceledAssistance callback) {
        mWebservice.cancelAssistance(ConfigUtils.getLanguage(mContext), idAssistance, reason, country, token)
                .enqueue(new CallBackCustom<CanceledAssistanceResponse>(mContext) {
                    @Override
                    public void onResponse(Call<CanceledAssistanceResponse> call, Response<CanceledAssistanceResponse> response) {
                        super.onResponse(call, response);
                        if (response.isSuccessful() && response.body() != null) {
                            // Only an error flag that is exactly true counts as failure, so a null
                            // flag is treated as success.
                            if (Boolean.TRUE.equals(response.body().error)) {
                                callback.onFailure(response.body().message);
                            } else {
                                callback.onSuccess(response.body());
                            }
                        } else if (response.errorBody() != null) {
                            ErrorUtils.ApiError apiError = ErrorUtils.parseError(mContext, response);
                            callback.onFailure(apiError.getMessage());
                        } else {
                            callback.onFailure(mContext.getString(R.string.error_desconocido));
                        }
                    }

                    @Override
                    public void onFailure(Call<CanceledAssistanceResponse> call, Throwable t) {
                        super.onFailure(call, t);
                        // An IOException means no reply came back, so the user gets the connection
                        // text; any other throwable gets the generic try-again text.
                        if (t instanceof IOException) {
                            callback.onFailure(mContext.getString(R.string.error_conexion_internet));
                        } else {
                            callback.onFailure(mContext.getString(R.string.algo_salio_mal_intentalo_nuevamente));
                        }
                    }
                });
    }
}
