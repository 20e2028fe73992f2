package com.android.americanassist.afiliado.notifications.repository;

import android.content.Context;

import com.android.americanassist.afiliado.general.connection.CallBackCustom;
import com.android.americanassist.afiliado.general.connection.RetrofitManager;
import com.android.americanassist.afiliado.general.connection.Webservice;
import com.android.americanassist.afiliado.general.server.ApiRestHelper;
import com.android.americanassist.afiliado.general.utils.ConfigUtils;
import com.android.americanassist.afiliado.notifications.model.NotificationsResponse;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Repositorio para consultar las notificaciones.
 */
public class NotificationsRepository {
    private Context mContext;
    private Webservice mWebservice;

    /**
     * Instancia un nuevo repositorio.
     *
     * @param context
     *         Contexto de la vista
     */
    public NotificationsRepository(Context context) {
        mContext = context;
        // The server URL comes from the "type_url_server" environment setting and is fixed for the
        // life of this instance.
        mWebservice = new RetrofitManager().create(ConfigUtils.getTypeConfigurationsEnviroment(context,
                "type_url_server"));
    }

    /**
     * Obtiene el número de notificaciones.
     *
     * @param userId
     *         Identificador de usuario
     * @param token
     *         Token de usuario
     * @param os
     *         Sistema operativo del dispocitivo
     * @param notificationsCountCallback
     *         Evento al terminar la obtención de la respuesta
     */
    public void getCounterNotifications(String userId, String token, String os,
                                        final ApiRestHelper.NotificationsCountCallback notificationsCountCallback) {
        // Arguments are sent as language, userId, os and token. This differs from the parameter
        // order of this method.
        Call<NotificationsResponse> call = mWebservice.getNotifications(ConfigUtils.getLanguage(mContext), userId, os
                , token);

        call.enqueue(new CallBackCustom<NotificationsResponse>(mContext) {
            @Override
            public void onResponse(Call<NotificationsResponse> call,
                                   Response<NotificationsResponse> response) {
                super.onResponse(call, response);
                // Only numNotificaciones is read, and only from a 2xx response. Any other status
                // reaches onFailure with no details.
                if (response.isSuccessful()) {
                    notificationsCountCallback.onSuccess(response.body().numNotificaciones);
                } else {
                    notificationsCountCallback.onFailure();
                }
            }

            // Network failures are logged by CallBackCustom and reach the count callback's
            // onFailure.
            @Override
            public void onFailure(Call<NotificationsResponse> call, Throwable t) {
                super.onFailure(call, t);
                notificationsCountCallback.onFailure();
            }
        });
    }
}
