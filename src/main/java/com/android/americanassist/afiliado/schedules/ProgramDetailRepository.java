/*
 * Requests program details from the backend through a Retrofit Webservice and reports the outcome
 * to an ApiRestHelper.ProgramsDetailCallback. The constructor builds the Webservice for the
 * environment stored in configuration under type_url_server. getProgramDetail then sends the app
 * language, the coordinates and the id asynchronously. Each response or failure path ends in one
 * call on that callback.
 */
package com.android.americanassist.afiliado.schedules;

import android.content.Context;

import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.general.connection.CallBackCustom;
import com.android.americanassist.afiliado.general.connection.RetrofitManager;
import com.android.americanassist.afiliado.general.connection.Webservice;
import com.android.americanassist.afiliado.general.server.ApiRestHelper;
import com.android.americanassist.afiliado.general.utils.ConfigUtils;
import com.android.americanassist.afiliado.general.utils.ErrorUtils;
import com.android.americanassist.afiliado.payment.plan.detail.model.ProgramDetailResponse;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class ProgramDetailRepository {

    private Context mContext;
    private Webservice mWebservice;

    /**
     * Each instance builds its own Webservice through a new RetrofitManager. The context is kept
     * for the language, string resources and error parsing.
     */
    public ProgramDetailRepository(Context context) {
        this.mContext = context;
        RetrofitManager manager = new RetrofitManager();
        mWebservice = manager.create(ConfigUtils.getTypeConfigurationsEnviroment(context, "type_url_server"));
    }

    public void getProgramDetail(String latitude, String longitude, String id, ApiRestHelper.ProgramsDetailCallback
            programsDetailCallback) {
        // enqueue returns at once and the overrides run later, so callers get results only through
        // programsDetailCallback. CallBackCustom's own handling runs first in both overrides.
        mWebservice.getServices(ConfigUtils.getLanguage(mContext), latitude, longitude, id).enqueue(new CallBackCustom<ProgramDetailResponse>(mContext) {
            @Override
            public void onResponse(Call<ProgramDetailResponse> call, Response<ProgramDetailResponse> response) {
                super.onResponse(call, response);
                // The callback receives onFailure with the server message when the body's error
                // flag is set, and onSuccess otherwise. Unsuccessful HTTP responses and transport
                // failures reach onFailure as well.
                if(response.isSuccessful()) {
                    if(response.body().error) {
                        programsDetailCallback.onFailure(response.body().message);
                    } else {
                        programsDetailCallback.onSuccess(response.body());
                    }
                } else {
                    // For a non-2xx response, the message comes from ErrorUtils.parseError applied
                    // to that response.
                    programsDetailCallback.onFailure(ErrorUtils.parseError(mContext, response).getMessage());
                }
            }

            @Override
            public void onFailure(Call<ProgramDetailResponse> call, Throwable t) {
                super.onFailure(call, t);
                // An IOException, such as a lost connection or a timeout, gives the
                // internet-connection message. Any other throwable gives the generic try-again
                // message.
                programsDetailCallback.onFailure(mContext.getString(t instanceof IOException
                        ? R.string.error_conexion_internet : R.string.algo_salio_mal_intentalo_nuevamente));
            }
        });
    }



}
