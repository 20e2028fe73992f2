/*
 * Sends the user's answer to a notification about an assistance in process and reports the result
 * through an AssistanceManagerCallback. The constructor keeps the notification type and builds a
 * Webservice on the server URL from ConfigUtils. getWebserviceOfAssistanceInProcess asks
 * getWebservice for the call that matches the type, enqueues it, and turns each outcome into one
 * onSuccess or onFailure with a text.
 */
package com.android.americanassist.afiliado.general;

import android.content.Context;

import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.beneficiary.detail.model.Detail;
import com.android.americanassist.afiliado.general.connection.CallBackCustom;
import com.android.americanassist.afiliado.general.connection.RetrofitManager;
import com.android.americanassist.afiliado.general.connection.Webservice;
import com.android.americanassist.afiliado.general.server.ApiRestHelper;
import com.android.americanassist.afiliado.general.utils.ConfigUtils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Answers a notification about an assistance in process. The notification type picks the web
 * service: provider arrival, provider finish, provider assignment, or an extra cost (every
 * "excedente_*" type and "serv_sin_cobertura").
 */
public class AssistanceManager {

    private Context mContext;
    private Webservice mWebservice;
    private String mType;

    public AssistanceManager(Context context, String type) {
        mContext = context;
        mType = type;
        // The base URL is read once here, so a later change of environment only affects a new
        // AssistanceManager.
        mWebservice = new RetrofitManager().create(ConfigUtils.getTypeConfigurationsEnviroment(context, ConfigUtils.TYPE_URL_SERVER));
    }

    /**
     * @param answer "1" accepts, "0" rejects, "" for a notice with one option
     */
    public void getWebserviceOfAssistanceInProcess(String idAssistance, String country, String answer, ApiRestHelper.AssistanceManagerCallback callback) {
        // getWebservice builds a fresh Call for each invocation, as a Retrofit Call can be
        // enqueued only once.
        getWebservice(idAssistance, country, answer).enqueue(new CallBackCustom<Detail>(mContext) {
            @Override
            public void onResponse(Call<Detail> call, Response<Detail> response) {
                super.onResponse(call, response);
                // Non-2xx statuses were already reported through the onError overrides called by
                // super, so only 2xx bodies are handled here.
                if (response.isSuccessful()) {
                    // A 2xx reply without a body, such as a 204, becomes the intentalo_mas_tarde
                    // failure.
                    if (response.body() == null) {
                        callback.onFailure(mContext.getString(R.string.intentalo_mas_tarde));
                    } else if (response.body().error) {
                        callback.onFailure(response.body().message);
                    } else {
                        callback.onSuccess(response.body().message);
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
            public void onFailure(Call<Detail> call, Throwable t) {
                super.onFailure(call, t);
                // IOException covers lost connections and timeouts and gets the
                // internet-connection text. Any other Throwable gets the generic retry text.
                if (t instanceof IOException) {
                    callback.onFailure(mContext.getString(R.string.error_conexion_internet));
                } else {
                    callback.onFailure(mContext.getString(R.string.algo_salio_mal_intentalo_nuevamente));
                }
            }
        });
    }

    private Call<Detail> getWebservice(String idAssistance, String country, String answer) {
        // The app language goes into each call's Accept-Language header.
        String keyLang = ConfigUtils.getLanguage(mContext);
        // mType must not be null, because switching on a null String throws NullPointerException.
        // "asig_prov" sends no answer, since that call has no respuesta field. Any other type,
        // such as "serv_sin_cobertura", goes to confirmExtraCost with the type sent as tipo.
        switch (mType) {
            case "conf_llegada_proveedor":
                return mWebservice.confirmArrivalProvider(keyLang, idAssistance, country, answer);
            case "conf_termino_proveedor":
                return mWebservice.confirmFinishProvider(keyLang, idAssistance, country, answer);
            case "asig_prov":
                return mWebservice.confirmAssignmentProvider(keyLang, idAssistance, country);
            default:
                return mWebservice.confirmExtraCost(keyLang, idAssistance, country, answer, mType);
        }
    }
}
