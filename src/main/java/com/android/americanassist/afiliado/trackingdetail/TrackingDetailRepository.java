/*
 * Wraps four Retrofit calls of the scheduled-assistance detail, and each call sends the app
 * language, the assistance id and the stored country. A successful reply with a body goes to
 * onSuccess. A server error passes its message to onFailure, and a transport failure becomes the
 * localized no-connection text. The two plain replies, start and final confirmation, share
 * GeneralCallBack. The detail and the call availability each build their own anonymous handler of
 * the same shape.
 */
package com.android.americanassist.afiliado.trackingdetail;

import android.content.Context;

import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.general.connection.CallBackCustom;
import com.android.americanassist.afiliado.general.connection.RetrofitManager;
import com.android.americanassist.afiliado.general.connection.Webservice;
import com.android.americanassist.afiliado.general.model.ApiRestResponse;
import com.android.americanassist.afiliado.general.server.ApiRestHelper;
import com.android.americanassist.afiliado.general.utils.ConfigUtils;
import com.android.americanassist.afiliado.models.AssistanceDetailTracking;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Server access for the detail of a scheduled or video-call assistance. The country is read from
 * PamData once, at construction.
 */
public class TrackingDetailRepository {

    private Context mContext;
    private Webservice mWebservice;
    private String mCountry;

    public TrackingDetailRepository(Context context) {
        mContext = context;
        // The base URL follows the environment setting named type_url_server, read through
        // ConfigUtils.
        mWebservice = new RetrofitManager().create(ConfigUtils.getTypeConfigurationsEnviroment(context, "type_url_server"));
        // An absent country is sent as an empty string rather than null.
        mCountry = context.getSharedPreferences("PamData", Context.MODE_PRIVATE).getString("country", "");
    }

    public void getDetailTracking(String assistanceId, final ApiRestHelper.DetailAssistanceTrackingCallback callback) {
        mWebservice.getDetailTrackingProgrammed(ConfigUtils.getLanguage(mContext), assistanceId, mCountry).enqueue(new CallBackCustom<AssistanceDetailTracking>(mContext) {
            @Override
            public void onResponse(Call<AssistanceDetailTracking> call, Response<AssistanceDetailTracking> response) {
                super.onResponse(call, response);
                // An unsuccessful reply or an empty body does not reach onSuccess here.
                if (response.isSuccessful() && response.body() != null) {
                    callback.onSuccess(response.body());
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
            public void onFailure(Call<AssistanceDetailTracking> call, Throwable t) {
                super.onFailure(call, t);
                // The throwable is dropped, so the caller only sees the generic connection
                // message.
                callback.onFailure(mContext.getString(R.string.error_conexion_internet));
            }
        });
    }

    public void startTracking(String assistanceId, final ApiRestHelper.GeneralCallback callback) {
        // On success the presenter starts the coordinate service and reloads the detail.
        mWebservice.startTrackingProgrammed(ConfigUtils.getLanguage(mContext), assistanceId, mCountry).enqueue(new GeneralCallBack(callback));
    }

    public void finalConfirmation(String assistanceId, String confirmation, final ApiRestHelper.GeneralCallback callback) {
        // The confirmation text chosen on the screen is sent as the last parameter.
        mWebservice.finalConfirmationProgrammed(ConfigUtils.getLanguage(mContext), assistanceId, mCountry, confirmation).enqueue(new GeneralCallBack(callback));
    }

    public void getCallAvailability(String assistanceId, final ApiRestHelper.CodeCallback callback) {
        mWebservice.getCallAvailability(ConfigUtils.getLanguage(mContext), assistanceId, mCountry).enqueue(new CallBackCustom<CallAvailabilityResponse>(mContext) {
            @Override
            public void onResponse(Call<CallAvailabilityResponse> call, Response<CallAvailabilityResponse> response) {
                super.onResponse(call, response);
                // The body goes to the callback whole, and the presenter decides from its valido
                // flag whether the call can be joined.
                if (response.isSuccessful() && response.body() != null) {
                    callback.onSuccess(response.body());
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
            public void onFailure(Call<CallAvailabilityResponse> call, Throwable t) {
                super.onFailure(call, t);
                callback.onFailure(mContext.getString(R.string.error_conexion_internet));
            }
        });
    }

    /**
     * Hands the server detail (or the generic success text) of a plain reply to the callback.
     */
    private class GeneralCallBack extends CallBackCustom<ApiRestResponse> {
        private final ApiRestHelper.GeneralCallback mCallback;

        GeneralCallBack(ApiRestHelper.GeneralCallback callback) {
            // As an inner class it borrows the repository's context, both for the base callback
            // and for the message strings below.
            super(mContext);
            mCallback = callback;
        }

        @Override
        public void onResponse(Call<ApiRestResponse> call, Response<ApiRestResponse> response) {
            super.onResponse(call, response);
            if (response.isSuccessful() && response.body() != null) {
                // A detail that ConfigUtils.validateString rejects is replaced with the
                // proceso_exitoso string, so the presenter has a message to show even when the
                // server sends no usable detail.
                mCallback.onSuccess(ConfigUtils.validateString(response.body().getDetail()) ? response.body().getDetail() : mContext.getString(R.string.proceso_exitoso));
            }
        }

        @Override
        public void onError(String message) {
            super.onError(message);
            mCallback.onFailure(message);
        }

        /**
         * Both onError forms pass the server's message on unchanged, and the status code is not
         * forwarded.
         */
        @Override
        public void onError(String message, int code) {
            super.onError(message, code);
            mCallback.onFailure(message);
        }

        @Override
        public void onFailure(Call<ApiRestResponse> call, Throwable t) {
            super.onFailure(call, t);
            // This is the same connection text the other handlers use, so the screen shows one
            // wording for a network failure.
            mCallback.onFailure(mContext.getString(R.string.error_conexion_internet));
        }
    }
}
