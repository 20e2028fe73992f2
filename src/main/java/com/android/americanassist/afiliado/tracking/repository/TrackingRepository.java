/*
 * Wraps the Retrofit web service used by the tracking screens and turns HTTP outcomes into calls
 * on a caller-supplied callback. The constructor builds the service from the configured server URL
 * and reads the stored client, country and affiliate id once, so those values stay fixed for the
 * repository's life and later preference changes are not seen. The assistance-list and map-data
 * requests share the same response handling: a successful body with error cleared reaches
 * onSuccess, while an error flag, an error status or a network failure is reported through
 * onFailure with a message. Payment updates report success with text instead of a model.
 */
package com.android.americanassist.afiliado.tracking.repository;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.general.connection.CallBackCustom;
import com.android.americanassist.afiliado.general.connection.RetrofitManager;
import com.android.americanassist.afiliado.general.connection.Webservice;
import com.android.americanassist.afiliado.general.model.ApiRestResponse;
import com.android.americanassist.afiliado.general.server.ApiRestHelper;
import com.android.americanassist.afiliado.general.utils.ConfigUtils;
import com.android.americanassist.afiliado.general.utils.UserUtils;
import com.android.americanassist.afiliado.tracking.model.TrackingMapResponse;
import com.android.americanassist.afiliado.tracking.model.TrackingResponse;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class TrackingRepository {

    private SharedPreferences pref;
    private Context mContext;
    private Webservice mWebservice;
    /**
     * Values copied from preferences in the constructor; mCveAffiliate and mCountry are sent on
     * list requests, and mCountry and affiliateId on payment updates.
     */
    String mCveAffiliate, affiliateId, mCountry;


    public TrackingRepository(Context mContext) {
        this.mContext = mContext;

        // Every repository creates its own RetrofitManager and service, so presenters do not share
        // one.
        RetrofitManager mRetrofitManager = new RetrofitManager();
        // The service's base URL comes from the configuration value stored under this key.
        String urlSetting = ConfigUtils.getTypeConfigurationsEnviroment(mContext, "type_url_server");
        mWebservice = mRetrofitManager.create(urlSetting);

        // The "PamData" file, opened in private mode, holds the stored session values read below.
        pref = this.mContext.getSharedPreferences("PamData", Context.MODE_PRIVATE);
        // Defaults: an empty client, country "CO", and a null affiliate id when that key was never
        // saved.
        mCveAffiliate = pref.getString("cliente", "");
        mCountry = pref.getString("country", "CO");
        affiliateId = pref.getString("idafiliado", null);
    }

    public void getAssistances(String cveAffiliate, String country, String idBeneficiary, final ApiRestHelper.ListAssistancesFollowUpCallback listAssistancesFollowUpCallback){
        // Sends the stored client and country first, then the beneficiary id argument.
        mWebservice.getListAssistances(ConfigUtils.getLanguage(mContext), mCveAffiliate, mCountry, idBeneficiary).enqueue(new CallBackCustom<TrackingResponse>(mContext){
            @Override
            public void onResponse(Call<TrackingResponse> call, Response<TrackingResponse> response) {
                super.onResponse(call, response);
                // Successful HTTP responses reach the callback from here, other statuses through
                // onError. A body with error set is reported as a failure, using the server
                // message when one is available.
                if(response.isSuccessful()){
                    if(response.body().error){
                        try {
                            // Retrofit gives a null errorBody for a successful response, so this
                            // path normally takes the body's own message.
                            if(response.errorBody() != null) {
                                JSONObject jsonObject = new JSONObject(response.errorBody().toString());
                                String mensaje = jsonObject.has("mensaje") ? jsonObject.getString("mensaje") : mContext.getString(R.string.error_desconocido);
                                listAssistancesFollowUpCallback.onFailure(mensaje);
                            }else{
                                if(response.body() != null){
                                    listAssistancesFollowUpCallback.onFailure(response.body().message);
                                }else{
                                    listAssistancesFollowUpCallback.onFailure(mContext.getString(R.string.intentalo_mas_tarde));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        // The whole TrackingResponse model goes to the caller, and the presenter
                        // passes it straight to the view.
                        listAssistancesFollowUpCallback.onSuccess(response.body());
                    }
                }
            }

            @Override
            public void onError(String messange) {
                super.onError(messange);
                listAssistancesFollowUpCallback.onFailure(messange);
            }

            @Override
            public void onError(String messange, int code) {
                super.onError(messange, code);
                // Both onError overloads forward the message unchanged; the status code is not
                // used here, unlike in the payment update.
                listAssistancesFollowUpCallback.onFailure(messange);
            }

            @Override
            public void onFailure(Call<TrackingResponse> call, Throwable t) {
                super.onFailure(call, t);
                // The concatenation turns a null throwable message into the text "null" instead of
                // passing null.
                listAssistancesFollowUpCallback.onFailure(""+t.getMessage());
            }
        });
    }

    /**
     * Unlike getAssistances, every argument given here is sent as passed.
     */
    public void getTrackingMapData(String country, String idAssistance, String idProvider, String idContact, final ApiRestHelper.TrackingMapCallback trackingMapCallback){

        // Arguments go in the order language, country, assistance id, provider id, contact id.
        mWebservice.getDataFromTheAssistanceProvider(ConfigUtils.getLanguage(mContext), country, idAssistance, idProvider, idContact).enqueue(new CallBackCustom<TrackingMapResponse>(mContext){
            @Override
            public void onResponse(Call<TrackingMapResponse> call, Response<TrackingMapResponse> response) {
                super.onResponse(call, response);
                // Mirrors the getAssistances handling, including the intentalo_mas_tarde fallback
                // when no body message is available.
                if(response.isSuccessful()){
                    if(response.body().error){
                        try {
                            if(response.errorBody() != null) {
                                JSONObject jsonObject = new JSONObject(response.errorBody().toString());
                                String mensaje = jsonObject.has("mensaje") ? jsonObject.getString("mensaje") : mContext.getString(R.string.error_desconocido);
                                trackingMapCallback.onFailure(mensaje);
                            }else{
                                if(response.body() != null){
                                    trackingMapCallback.onFailure(response.body().message);
                                }else{
                                    trackingMapCallback.onFailure(mContext.getString(R.string.intentalo_mas_tarde));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        trackingMapCallback.onSuccess(response.body());
                    }

                }
            }

            @Override
            public void onError(String message) {
                super.onError(message);
                trackingMapCallback.onFailure(message);
            }

            @Override
            public void onError(String message, int code) {
                super.onError(message, code);
                trackingMapCallback.onFailure(message);
            }

            @Override
            public void onFailure(Call<TrackingMapResponse> call, Throwable t) {
                super.onFailure(call, t);
                trackingMapCallback.onFailure(""+t.getMessage());
            }
        });
    }


    /**
     * Besides the arguments, sends the stored country and affiliate id plus the auth token read
     * through the application context.
     */
    public void updatePaymentTypeRepository(String idAssistance, String flagPayment, final ApiRestHelper.GeneralCallback mCallback){
        mWebservice.updatePaymentTypeWebservice(ConfigUtils.getLanguage(mContext), idAssistance, mCountry, affiliateId, flagPayment, UserUtils.getTokenAuth(mContext.getApplicationContext())).enqueue(new CallBackCustom<ApiRestResponse>(mContext){
            @Override
            public void onResponse(Call<ApiRestResponse> call, Response<ApiRestResponse> response) {
                super.onResponse(call, response);
                // Shows the server detail when present, otherwise a generic success text. Other
                // statuses have no body and are reported through onError.
                if(response.isSuccessful()){
                    if(ConfigUtils.validateString(response.body().getDetail())){
                        mCallback.onSuccess(response.body().getDetail());
                    }else{
                        mCallback.onSuccess(mContext.getString(R.string.proceso_exitoso));
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiRestResponse> call, Throwable t) {
                // A network failure passes only the throwable's message, for example the text
                // "null" when it has none.
                mCallback.onFailure(""+t.getMessage());
            }

            @Override
            public void onError(String messange) {
                super.onError(messange);
                mCallback.onFailure(messange);
            }

            @Override
            public void onError(String messange, int code) {
                super.onError(messange, code);
                // An error reported with code 200 gets the error_cuatrocientos resource text put
                // before the message; any other code passes the message unchanged.
                if(code == 200){
                    // %s%s joins the two strings with no separator, so a prefix "X" and a message
                    // "Y" give "XY".
                    mCallback.onFailure(String.format("%s%s",mContext.getString(R.string.error_cuatrocientos),messange));
                }else{
                    mCallback.onFailure(messange);
                }
            }
        });
    }
}
