/*
 * Wraps the profile endpoints of the Retrofit Webservice: fetching profile data, fetching the list
 * of document types, sending a multipart profile update and changing the password. Each method
 * builds a call, enqueues it with a CallBackCustom and turns the outcome into onSuccess or
 * onFailure on the ApiRestHelper callback it was given. A successful HTTP response whose body has
 * the error flag set is treated as a failure. Its message comes from the "mensaje" field of the
 * error body when present, otherwise from a string resource.
 */
package com.android.americanassist.afiliado.perfil.repository;

import android.content.Context;

import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.beneficiary.detail.model.Detail;
import com.android.americanassist.afiliado.general.connection.CallBackCustom;
import com.android.americanassist.afiliado.general.connection.RetrofitManager;
import com.android.americanassist.afiliado.general.connection.Webservice;
import com.android.americanassist.afiliado.general.server.ApiRestHelper;
import com.android.americanassist.afiliado.general.utils.ConfigUtils;
import com.android.americanassist.afiliado.perfil.model.PerfilDataResponse;
import com.android.americanassist.afiliado.perfil.model.TypesDocumentResponse;

import java.io.IOException;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class PerfilRepository {

    /**
     * Needed after construction for ConfigUtils.getLanguage on every call and for the fallback
     * error strings.
     */
    private Context mContext;
    private Webservice mWebservice;

    public PerfilRepository(Context mContext) {
        this.mContext = mContext;

        // The server base URL is read once from the "type_url_server" environment setting, so
        // every call from this instance goes to the same server.
        mWebservice = new RetrofitManager().create(
                ConfigUtils.getTypeConfigurationsEnviroment(mContext, "type_url_server"));
    }

    public void getDataProfile(String country, String affiliateId, String beneficiaryId, ApiRestHelper.PerfilCallback perfilCallback){
        // Each request carries the language from ConfigUtils first, followed by the endpoint's own
        // arguments.
        Call<PerfilDataResponse> call = mWebservice.getDataProfile(ConfigUtils.getLanguage(mContext), country, affiliateId, beneficiaryId);
        call.enqueue(new CallBackCustom<PerfilDataResponse>(mContext){
            @Override
            public void onResponse(Call<PerfilDataResponse> call, Response<PerfilDataResponse> response) {
                super.onResponse(call, response);
                // Only HTTP 2xx responses are examined here. Other statuses pass through this
                // block without a callback, leaving any report to onError.
                if(response.isSuccessful()){
                    if(response.body().error){
                        // With no error body there is no server text to parse, so the generic
                        // error_desconocido resource string is reported and the method returns.
                        if(response.errorBody() == null){
                            perfilCallback.onFailure(mContext.getString(R.string.error_desconocido));
                            return;
                        }
                        try {
                            // The error body is parsed as JSON. If it has a "mensaje" key that
                            // text is reported; otherwise the same generic resource string is
                            // used.
                            JSONObject jsonObject = new JSONObject(response.errorBody().toString());
                            String message;
                            if(jsonObject.has("mensaje")){
                                message = jsonObject.getString("mensaje");
                            }else {
                                message = mContext.getString(R.string.error_desconocido);
                            }
                            perfilCallback.onFailure(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else {
                        // Without the error flag the whole response body is handed over unchanged.
                        perfilCallback.onSuccess(response.body());
                    }
                }
            }
            @Override
            public void onError(String message) {
                super.onError(message);
                // Errors reported through CallBackCustom's onError are passed straight to the
                // caller as text.
                perfilCallback.onFailure(message);
            }

            @Override
            public void onFailure(Call<PerfilDataResponse> call, Throwable t) {
                super.onFailure(call, t);
            }
        });
    }

    /**
     * Follows the same steps as getDataProfile, but an error-flagged response falls back to the
     * error_conexion_traer_tipos_documentos resource instead of the generic error string.
     */
    public void getTypeDocuments(String country, ApiRestHelper.TypesDocumentsCallback typesDocumentsCallback){
        Call<TypesDocumentResponse> call = mWebservice.getTypesDocuments(ConfigUtils.getLanguage(mContext), country);
        call.enqueue(new CallBackCustom<TypesDocumentResponse>(mContext){
            @Override
            public void onResponse(Call<TypesDocumentResponse> call, Response<TypesDocumentResponse> response) {
                super.onResponse(call, response);
                // As in getDataProfile, only 2xx responses are examined, and an error flag in the
                // body selects the failure path.
                if(response.isSuccessful()){
                    if(response.body().error){
                        if(response.errorBody() == null){
                            typesDocumentsCallback.onFailure(mContext.getString(R.string.error_conexion_traer_tipos_documentos));
                            return;
                        }
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response.errorBody().toString());
                            String message;
                            if(jsonObject.has("mensaje")){
                                message = jsonObject.getString("mensaje");
                            }else {
                                message = mContext.getString(R.string.error_conexion_traer_tipos_documentos);
                            }
                            typesDocumentsCallback.onFailure(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else {
                        typesDocumentsCallback.onSuccess(response.body());
                    }
                }
            }
            @Override
            public void onError(String message) {
                super.onError(message);
                typesDocumentsCallback.onFailure(message);
            }
            @Override
            public void onFailure(Call<TypesDocumentResponse> call, Throwable t) {
                super.onFailure(call, t);
            }
        });
    }

    public void userDataUpdate(RequestBody affiliateId, RequestBody country, RequestBody cellPhone, RequestBody phoneFix,
                               RequestBody email, RequestBody document, RequestBody documentType,
                               RequestBody name, RequestBody lastName, RequestBody latitudeHome, RequestBody longitudeHome,
                               RequestBody token, RequestBody directionHome, MultipartBody.Part photo,
                               ApiRestHelper.GeneralCallback generalCallback){

        // Each text field arrives already wrapped as a RequestBody and the photo as a multipart
        // part. They go to the webservice unchanged, after the language argument.
        Call<Detail> call = mWebservice.sendUserProfileUpdate(
                ConfigUtils.getLanguage(mContext), affiliateId, country, cellPhone, phoneFix, email, document,
                documentType, name, lastName, latitudeHome, longitudeHome, token, directionHome, photo);

        call.enqueue(new CallBackCustom<Detail>(mContext){
            @Override
            public void onResponse(Call<Detail> call, Response<Detail> response) {
                super.onResponse(call, response);
                if(response.isSuccessful()){
                    // An error-flagged response takes its message from the "mensaje" field of the
                    // JSON error body when one exists, using the generic string when that key is
                    // absent. Without an error body it uses the body's own message field.
                    if(response.body().error){
                        JSONObject jsonObject;
                        try {
                            // The error-body check comes before the body fallback, so a server
                            // JSON message wins whenever an error body is present.
                            if(response.errorBody() != null){
                                jsonObject = new JSONObject(response.errorBody().toString());
                                String message;
                                if(jsonObject.has("mensaje")){
                                    message = jsonObject.getString("mensaje");
                                }else {
                                    message = mContext.getString(R.string.error_desconocido);
                                }
                                generalCallback.onFailure(message);
                            }else if(response.body() != null){
                                generalCallback.onFailure(response.body().message);
                            }else{
                                generalCallback.onFailure(mContext.getString(R.string.intentalo_mas_tarde));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else {
                        // On success the caller gets only the body's message text, not the Detail
                        // object itself.
                        generalCallback.onSuccess(response.body().message);
                    }
                }
            }

            @Override
            public void onError(String message) {
                super.onError(message);
                generalCallback.onFailure(message);
            }

            @Override
            public void onFailure(Call<Detail> call, Throwable t) {
                super.onFailure(call, t);
                // Retrofit reports network problems as IOException, and that exception's own
                // message is passed on. Any other throwable is reported as the
                // error_conexion_internet resource string.
                if (t instanceof IOException) {
                    generalCallback.onFailure(t.getMessage());
                }
                else {
                    generalCallback.onFailure(mContext.getString(R.string.error_conexion_internet));
                }
            }
        });
    }

    /**
     * The current and new passwords are sent as given. This method does not check them.
     */
    public void changeOfPassword(String user, String currentPassword, String newPassword, String token, ApiRestHelper.GeneralCallback generalCallback){
        // Sends the user name, both passwords and the token with the language, as the other calls
        // do. The response is read exactly as in userDataUpdate, so success again yields only the
        // server's message.
        Call<Detail> call = mWebservice.changeOfPassword(ConfigUtils.getLanguage(mContext), user, currentPassword, newPassword, token);
        call.enqueue(new CallBackCustom<Detail>(mContext){
            @Override
            public void onResponse(Call<Detail> call, Response<Detail> response) {
                super.onResponse(call, response);
                if(response.isSuccessful()){
                    if(response.body().error){
                        JSONObject jsonObject;
                        try {
                            if(response.errorBody() != null){
                                jsonObject = new JSONObject(response.errorBody().toString());
                                String message;
                                if(jsonObject.has("mensaje")){
                                    message = jsonObject.getString("mensaje");
                                }else {
                                    message = mContext.getString(R.string.error_desconocido);
                                }
                                generalCallback.onFailure(message);
                            }else if(response.body() != null){
                                generalCallback.onFailure(response.body().message);
                            }else{
                                generalCallback.onFailure(mContext.getString(R.string.intentalo_mas_tarde));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else {
                        generalCallback.onSuccess(response.body().message);
                    }
                }
            }

            // Reports from CallBackCustom's onError reach the caller with their text unchanged, as
            // in the other methods.
            @Override
            public void onError(String message) {
                super.onError(message);
                generalCallback.onFailure(message);
            }

            @Override
            public void onFailure(Call<Detail> call, Throwable t) {
                super.onFailure(call, t);
            }
        });
    }
}
