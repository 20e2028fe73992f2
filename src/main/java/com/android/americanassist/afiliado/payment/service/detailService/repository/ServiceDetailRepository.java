package com.android.americanassist.afiliado.payment.service.detailService.repository;

import android.content.Context;

import com.android.americanassist.afiliado.general.connection.CallBackCustom;
import com.android.americanassist.afiliado.general.connection.Webservice;
import com.android.americanassist.afiliado.general.server.ApiRestHelper;
import com.android.americanassist.afiliado.general.utils.ConfigUtils;
import com.android.americanassist.afiliado.payment.service.detailService.model.ServiceDetailResponse;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Fetches the detail of one service and reports the result through
 * ApiRestHelper.ServiceDetailCallback.
 */
public class ServiceDetailRepository {

    private Context mContext;
    private Webservice mWebservice;

    public ServiceDetailRepository(Context mContext) {
        this.mContext = mContext;

        // This repository builds its own Retrofit client with a Gson converter. The base URL comes
        // from the "type_url_server" environment setting, and Retrofit rejects a base URL that
        // does not end in "/".
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ConfigUtils.getTypeConfigurationsEnviroment(mContext, "type_url_server"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        mWebservice = retrofit.create(Webservice.class);
    }
    public void getServiceDetail(String token, String service_id, ApiRestHelper.ServiceDetailCallback serviceDetailCallback){
        // The current language from ConfigUtils is sent with the token and service id.
        Call<ServiceDetailResponse> responseServiceDetail = mWebservice.getDetailService(ConfigUtils.getLanguage(mContext), token, service_id);
        responseServiceDetail.enqueue(new CallBackCustom<ServiceDetailResponse>(mContext){
            @Override
            public void onResponse(Call<ServiceDetailResponse> call, Response<ServiceDetailResponse> response) {
                super.onResponse(call, response);
                // Only HTTP-successful responses reach the caller. If the body's error flag is
                // set, the server message goes to onFailure; otherwise the whole body goes to
                // onSuccess.
                if(response.isSuccessful()){
                    if(response.body().error){
                        serviceDetailCallback.onFailure(response.body().message);
                    }else{
                        serviceDetailCallback.onSuccess(response.body());
                    }
                }
            }
            @Override
            public void onFailure(Call<ServiceDetailResponse> call, Throwable t) {
                // A transport failure is passed only to CallBackCustom, and serviceDetailCallback
                // is not called.
                super.onFailure(call, t);
            }
        });
    }
}
