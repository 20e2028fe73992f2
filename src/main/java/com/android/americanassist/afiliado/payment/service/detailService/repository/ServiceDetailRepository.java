package com.android.americanassist.afiliado.payment.service.detailService.repository;

import android.content.Context;

import com.android.americanassist.afiliado.general.connection.CallBackCustom;
import com.android.americanassist.afiliado.general.connection.RetrofitManager;
import com.android.americanassist.afiliado.general.connection.Webservice;
import com.android.americanassist.afiliado.general.server.ApiRestHelper;
import com.android.americanassist.afiliado.general.utils.ConfigUtils;
import com.android.americanassist.afiliado.payment.service.detailService.model.ServiceDetailResponse;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Fetches the detail of one service and reports the result through
 * ApiRestHelper.ServiceDetailCallback.
 */
public class ServiceDetailRepository {

    private Context mContext;
    private Webservice mWebservice;

    public ServiceDetailRepository(Context mContext) {
        this.mContext = mContext;

        // The base URL comes from the "type_url_server" environment setting; answers reach the
        // callback on the main thread, as with every other repository.
        mWebservice = new RetrofitManager().create(ConfigUtils.getTypeConfigurationsEnviroment(mContext, "type_url_server"));
    }
    public void getServiceDetail(String token, String serviceId, ApiRestHelper.ServiceDetailCallback serviceDetailCallback){
        // The current language from ConfigUtils is sent with the token and service id.
        Call<ServiceDetailResponse> responseServiceDetail = mWebservice.getDetailService(ConfigUtils.getLanguage(mContext), token, serviceId);
        responseServiceDetail.enqueue(new CallBackCustom<ServiceDetailResponse>(mContext){
            @Override
            public void onResponse(Call<ServiceDetailResponse> call, Response<ServiceDetailResponse> response) {
                super.onResponse(call, response);
                // HTTP-successful responses are read here, other statuses reach onFailure through
                // onError. If the body's error flag is set, the server message goes to onFailure;
                // otherwise the whole body goes to onSuccess.
                if(response.isSuccessful()){
                    if(response.body().error){
                        serviceDetailCallback.onFailure(response.body().message);
                    }else{
                        serviceDetailCallback.onSuccess(response.body());
                    }
                }
            }
            @Override
            public void onError(String message) {
                super.onError(message);
                serviceDetailCallback.onFailure(message);
            }
            @Override
            public void onError(String message, int code) {
                super.onError(message, code);
                serviceDetailCallback.onFailure(message);
            }
            @Override
            public void onFailure(Call<ServiceDetailResponse> call, Throwable t) {
                // A transport failure is logged by CallBackCustom and its message goes to
                // onFailure.
                super.onFailure(call, t);
                serviceDetailCallback.onFailure(""+t.getMessage());
            }
        });
    }
}
