/*
 * Sends a login made on behalf of another application and routes the result to an
 * ApiRestHelper.LoginAnotherApp callback. The constructor builds a Webservice through
 * RetrofitManager for the server type read from the type_url_server configuration. getDataLogin
 * adds the current language, enqueues the call, and an anonymous CallBackCustom maps each outcome
 * to onSuccess or onFailure. Every override calls the CallBackCustom method first, then notifies
 * the login callback.
 */
package com.android.americanassist.afiliado.login.repository;

import android.content.Context;

import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.general.connection.CallBackCustom;
import com.android.americanassist.afiliado.general.connection.RetrofitManager;
import com.android.americanassist.afiliado.general.connection.Webservice;
import com.android.americanassist.afiliado.general.server.ApiRestHelper;
import com.android.americanassist.afiliado.general.utils.ConfigUtils;
import com.android.americanassist.afiliado.login.model.LoginOtherAppResponse;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class LoginFromAnotherApplicationRepository {
    private Context mContext;
    private Webservice mWebservice;

    /**
     * Instancia para consultar los servicios.
     *
     * @param context Contexto de la clase
     */
    public LoginFromAnotherApplicationRepository(Context context) {
        mContext = context;
        // The server environment is chosen once here, so a configuration change takes effect only
        // for a newly built repository.
        mWebservice = new RetrofitManager().create(
                ConfigUtils.getTypeConfigurationsEnviroment(context, "type_url_server"));
    }

    /**
     * Obtiene la información del login.
     *
     * @param user
     *         Usuario del afiliado
     * @param pass
     *         Contraseña del afiliado
     * @param token
     *         Token del aplicativo
     * @param appCode
     *         Código del aplicativo
     * @param callbackLoginAnotherApp
     *         Callback del login
     */
    public void getDataLogin(String user, String pass, String token, String appCode,
                             final ApiRestHelper.LoginAnotherApp callbackLoginAnotherApp) {
        // The language is read from the context on each call, so every request carries the
        // language current at that moment.
        Call<LoginOtherAppResponse> call =
                mWebservice.loginFromAnotherApplication(ConfigUtils.getLanguage(mContext), user, pass, token,
                        appCode);


        call.enqueue(new CallBackCustom<LoginOtherAppResponse>(mContext) {
            @Override
            public void onResponse(Call<LoginOtherAppResponse> call, Response<LoginOtherAppResponse> response) {
                super.onResponse(call, response);
                // A non-2xx status reaches the login callback's onFailure through onError.
                if (response.isSuccessful()) {
                    // On a 2xx reply, the body's error flag, not the HTTP status, decides between
                    // failure and success.
                    if (response.body().error) {
                        try {
                            // With an error body, its JSON mensaje is passed on, falling back to
                            // the localized error_desconocido text when the key is missing;
                            // without one, the body's own message field is used.
                            if (response.errorBody() != null) {
                                JSONObject jsonObject = new JSONObject(response.errorBody().toString());
                                String message;
                                if (jsonObject.has("mensaje")) {
                                    message = jsonObject.getString("mensaje");
                                } else {
                                    message = mContext.getString(R.string.error_desconocido);
                                }
                                callbackLoginAnotherApp.onFailure(message);
                            } else {
                                callbackLoginAnotherApp.onFailure(response.body().message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        callbackLoginAnotherApp.onSuccess(response.body());
                    }
                }
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                callbackLoginAnotherApp.onFailure(error);
            }

            // The status code is dropped; both onError overloads forward only the message text.
            @Override
            public void onError(String error, int code) {
                super.onError(error, code);
                callbackLoginAnotherApp.onFailure(error);
            }

            @Override
            public void onFailure(Call<LoginOtherAppResponse> call, Throwable t) {
                super.onFailure(call, t);
                // IOException covers transport problems such as no connection or a timeout,
                // reported as error_conexion_internet; any other throwable gets the generic
                // try-again message.
                if (t instanceof IOException) {
                    callbackLoginAnotherApp.onFailure(mContext.getString(R.string.error_conexion_internet));
                } else {
                    callbackLoginAnotherApp.onFailure(mContext.getString(R.string.algo_salio_mal_intentalo_nuevamente));
                }
            }
        });


    }
}
