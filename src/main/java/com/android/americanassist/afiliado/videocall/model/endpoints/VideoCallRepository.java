/*
 * Wraps three Webservice calls: the served countries, the request of a video-call access code and
 * the check of that code. Each outcome becomes one call on the caller's callback. The Webservice
 * is built once in the constructor, and every request carries the context's language. The
 * countries callback and CodeCallBack both let CallBackCustom handle each outcome first. They then
 * forward the body, the error message or a no-connection text.
 */
package com.android.americanassist.afiliado.videocall.model.endpoints;

import android.content.Context;

import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.externalVideoCall.model.CountryResponse;
import com.android.americanassist.afiliado.general.connection.CallBackCustom;
import com.android.americanassist.afiliado.general.connection.RetrofitManager;
import com.android.americanassist.afiliado.general.connection.Webservice;
import com.android.americanassist.afiliado.general.server.ApiRestHelper;
import com.android.americanassist.afiliado.general.utils.ConfigUtils;
import com.android.americanassist.afiliado.trackingdetail.CallAvailabilityResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Server access of the video call reached without logging in: the countries served and the request
 * and the check of the access code of an assistance.
 */
public class VideoCallRepository {

    private Context mContext;
    private Webservice mWebservice;

    public VideoCallRepository(Context context) {
        mContext = context;
        // The server comes from the "type_url_server" setting read here. Changing that setting
        // later does not affect an instance that already exists.
        mWebservice = new RetrofitManager().create(ConfigUtils.getTypeConfigurationsEnviroment(context, "type_url_server"));
    }

    public void getCountriesRepository(final ApiRestHelper.CountriesCallback callback) {
        mWebservice.getCountries(ConfigUtils.getLanguage(mContext)).enqueue(new CallBackCustom<List<CountryResponse>>(mContext) {
            @Override
            public void onResponse(Call<List<CountryResponse>> call, Response<List<CountryResponse>> response) {
                super.onResponse(call, response);
                // A successful reply with a null body calls neither onSuccess nor onFailure, so
                // the caller hears nothing in that case.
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
            public void onFailure(Call<List<CountryResponse>> call, Throwable t) {
                super.onFailure(call, t);
                // A transport failure reports the localized no-internet text, not the throwable's
                // message.
                callback.onFailure(mContext.getString(R.string.error_conexion_internet));
            }
        });
    }

    public void sendRequestCodeRepository(String assistanceId, String codeCountry, final ApiRestHelper.CodeCallback callback) {
        // Requesting and validating differ only in the endpoint and the extra code argument. Both
        // answer with a CallAvailabilityResponse handled by the same CodeCallBack.
        mWebservice.requestVideoCallCode(ConfigUtils.getLanguage(mContext), assistanceId, codeCountry).enqueue(new CodeCallBack(callback));
    }

    public void validateCodeRepository(String assistanceId, String codeCountry, String code, final ApiRestHelper.CodeCallback callback) {
        mWebservice.validateVideoCallCode(ConfigUtils.getLanguage(mContext), assistanceId, codeCountry, code).enqueue(new CodeCallBack(callback));
    }

    /**
     * The class is inner, not static, so it can hand the repository's mContext to CallBackCustom
     * and use it for getString.
     */
    private class CodeCallBack extends CallBackCustom<CallAvailabilityResponse> {
        private final ApiRestHelper.CodeCallback mCallback;

        CodeCallBack(ApiRestHelper.CodeCallback callback) {
            super(mContext);
            mCallback = callback;
        }

        @Override
        public void onResponse(Call<CallAvailabilityResponse> call, Response<CallAvailabilityResponse> response) {
            super.onResponse(call, response);
            if (response.isSuccessful() && response.body() != null) {
                mCallback.onSuccess(response.body());
            }
        }

        @Override
        public void onError(String message) {
            super.onError(message);
            mCallback.onFailure(message);
        }

        @Override
        public void onError(String message, int code) {
            super.onError(message, code);
            mCallback.onFailure(message);
        }

        @Override
        public void onFailure(Call<CallAvailabilityResponse> call, Throwable t) {
            super.onFailure(call, t);
            mCallback.onFailure(mContext.getString(R.string.error_conexion_internet));
        }
    }
}
