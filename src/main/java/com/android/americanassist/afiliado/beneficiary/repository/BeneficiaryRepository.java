package com.android.americanassist.afiliado.beneficiary.repository;

import android.content.Context;
import android.widget.Toast;

import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.beneficiary.detail.BeneficiariesResponseDetail;
import com.android.americanassist.afiliado.beneficiary.detail.model.Detail;
import com.android.americanassist.afiliado.beneficiary.detail.model.RelationshipResponse;
import com.android.americanassist.afiliado.beneficiary.model.BeneficiariesResponse;
import com.android.americanassist.afiliado.beneficiary.model.CoordinatesBeneficiariesResponse;
import com.android.americanassist.afiliado.general.connection.CallBackCustom;
import com.android.americanassist.afiliado.general.connection.RetrofitManager;
import com.android.americanassist.afiliado.general.connection.Webservice;
import com.android.americanassist.afiliado.general.server.ApiRestHelper;
import com.android.americanassist.afiliado.general.utils.ConfigUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Wraps the beneficiary endpoints of Webservice. Each method enqueues one asynchronous call and
 * returns nothing; the outcome reaches the caller only through the callback passed in.
 */
public class BeneficiaryRepository {

    private Webservice mWebservice;
    private Context mContext;

    public BeneficiaryRepository(Context context) {
        this.mContext = context;
        // The server base URL is picked from the "type_url_server" configuration entry once, here,
        // so a repository keeps using the same server for its whole lifetime.
        this.mWebservice = new RetrofitManager().create(ConfigUtils.getTypeConfigurationsEnviroment(mContext, "type_url_server"));
    }

    /**
     * Creates a beneficiary. A 2xx response whose body has error set is reported through onFailure
     * with a message; a non-2xx status calls onFailure with no message.
     */
    public void addBeneficiary(String userId, String token, String name, String lastName,
                               String typeIdentityDocument, String identityDocument, String birthday,
                               String phone, String email, String relationship, final ApiRestHelper.DetailCallback detailCallback){

        // Every request sends the current app language first, ahead of the user id and token.
        mWebservice.createBeneficiary(ConfigUtils.getLanguage(mContext),userId, token, name, lastName, typeIdentityDocument,
                identityDocument, birthday, phone, email, relationship)
                .enqueue(new CallBackCustom<Detail>(mContext) {
                    @Override
                    public void onResponse(Call<Detail> call, Response<Detail> response) {

                        if(response.isSuccessful()) {
                            // A 2xx status alone is not success here; the error flag in the body
                            // decides between onSuccess and onFailure.
                            if(response.body().error) {
                                try {
                                    if (response.errorBody() != null) {
                                        JSONObject jsonObject = new JSONObject(response.errorBody().toString());
                                        // The server message is read from the "mensaje" key, and
                                        // the generic unknown-error string is used when that key
                                        // is absent.
                                        String msg = jsonObject.has("mensaje") ? jsonObject.getString("mensaje") : mContext.getString(R.string.error_desconocido);
                                        detailCallback.onFailure(msg);
                                    }else{
                                        // Logged to Crashlytics so that errors arriving without an
                                        // error body show up in crash reports.
                                        FirebaseCrashlytics.getInstance().log("crear_beneficiarios ");
                                        if (response.body() != null){
                                            detailCallback.onFailure(response.body().message);
                                        }else{
                                            detailCallback.onFailure(mContext.getString(R.string.intentalo_mas_tarde));
                                        }

                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // When parsing fails, only a toast is shown and the caller's
                                    // callback is not invoked.
                                    Toast.makeText(mContext, mContext.getString(R.string.error_desconocido), Toast.LENGTH_SHORT).show();
                                }
                            }  else {
                                detailCallback.onSuccess(response.body());
                            }
                        } else {
                            detailCallback.onFailure();
                        }
                    }

                    @Override
                    public void onFailure(Call<Detail> call, Throwable t) {
                        // super runs first so CallBackCustom's own failure handling happens before
                        // the caller is told.
                        super.onFailure(call, t);
                        detailCallback.onFailure();
                    }

                });

    }


    /**
     * Fetches the beneficiary list. On a 2xx status the body is passed on as is, without checking
     * an error flag.
     */
    public void getBeneficiaries(String userId, String token, final ApiRestHelper.BeneficiaryCallback beneficiaryCallback){
        mWebservice.getBeneficiaries(ConfigUtils.getLanguage(mContext),userId,token).enqueue(new CallBackCustom<BeneficiariesResponse>(mContext){

            @Override
            public void onResponse(Call<BeneficiariesResponse> call, Response<BeneficiariesResponse> response) {
                super.onResponse(call, response);
                if (response.isSuccessful()){
                    beneficiaryCallback.onSuccess(response.body());
                }else{
                    beneficiaryCallback.onFailure();
                }
            }

            @Override
            public void onFailure(Call<BeneficiariesResponse> call, Throwable t) {
                super.onFailure(call, t);
                beneficiaryCallback.onFailure();
            }
        });

    }

    /**
     * Deletes the beneficiary with idBeneficiary. Any 2xx body is passed to onSuccess without
     * checking its error flag.
     */
    public void eliminateBeneficiaries(String userId, String token, String idBeneficiary, final ApiRestHelper.DetailCallback detailCallback){
        mWebservice.eliminateBeneficiaries(ConfigUtils.getLanguage(mContext),userId,token, idBeneficiary).enqueue(new CallBackCustom<Detail>(mContext){
            @Override
            public void onResponse(Call<Detail> call, Response<Detail> response) {
                super.onResponse(call, response);
                if (response.isSuccessful()){
                    detailCallback.onSuccess(response.body());
                }else{
                    detailCallback.onFailure();
                }


            }

            @Override
            public void onFailure(Call<Detail> call, Throwable t) {
                super.onFailure(call, t);
                detailCallback.onFailure();
            }
        });
    }


    /**
     * Sends one beneficiary's latitude and longitude, both as strings, in the same request.
     */
    public void sendCoordinatesBeneficiary(String userId, String token, String beneficiaryId, String latitude, String longitude,
                                           final ApiRestHelper.DetailCallback detailCallback){
        mWebservice.sendCoordinatesBeneficiary(ConfigUtils.getLanguage(mContext),userId,token,beneficiaryId,latitude,longitude)
                .enqueue(new CallBackCustom<Detail>(mContext){
            @Override
            public void onResponse(Call<Detail> call, Response<Detail> response) {
                super.onResponse(call, response);
                if (response.isSuccessful()){
                    if (response.body().error){
                        try {
                            // A 2xx reply has no error body: its own message is reported.
                            if (response.errorBody() == null) {
                                detailCallback.onFailure(response.body().message);
                                return;
                            }
                            // string() reads the error body to the end, so it can be consumed only
                            // once. An IOException from reading or a JSONException from parsing is
                            // only printed, and the callback is not called.
                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            String msg = jsonObject.has("mensaje") ? jsonObject.getString("mensaje") : mContext.getString(R.string.error_desconocido);
                            detailCallback.onFailure(msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }else{
                        detailCallback.onSuccess(response.body());
                    }
                }else{
                    detailCallback.onFailure();
                }
            }

            @Override
            public void onFailure(Call<Detail> call, Throwable t) {
                super.onFailure(call, t);
                detailCallback.onFailure();
            }
        });

    }

    /**
     * Passes only the coordinate list to onSuccess, not the whole response. Only 2xx responses
     * reach the callback.
     */
    public void getCoordinatesBeneficiaries(String userId, String token, final ApiRestHelper.BeneficiaryCoordinatesCallback beneficiaryCallback){
        mWebservice.getCoordinatesBeneficiaries(ConfigUtils.getLanguage(mContext), userId, token)
                .enqueue(new CallBackCustom<CoordinatesBeneficiariesResponse>(mContext) {
            @Override
            public void onResponse(Call<CoordinatesBeneficiariesResponse> call, Response<CoordinatesBeneficiariesResponse> response) {
                super.onResponse(call, response);
                if (response.isSuccessful()){
                    beneficiaryCallback.onSuccess(response.body().beneficiaries);
                }
            }
        });
    }

    /**
     * Fetches one beneficiary's details. The response carries a list, and only its first entry is
     * handed to onSuccess.
     */
    public void getDetailBeneficiary(String userId, String token, String idBeneficiary, final ApiRestHelper.BeneficiaryDetailCallback beneficiaryCallback){
        mWebservice.getDetailBeneficiary(ConfigUtils.getLanguage(mContext), userId, token,idBeneficiary)
                .enqueue(new CallBackCustom<BeneficiariesResponseDetail>(mContext) {
            @Override
            public void onResponse(Call<BeneficiariesResponseDetail> call, Response<BeneficiariesResponseDetail> response) {
                super.onResponse(call, response);
                if (response.isSuccessful()){
                    // An error flag in a 2xx body is reported as a failure with no message.
                    if (response.body().error){
                        beneficiaryCallback.onFailure();
                    }else{
                        beneficiaryCallback.onSuccess(response.body().beneficiaries.get(0));

                    }

                }else{
                    beneficiaryCallback.onFailure();
                }
            }

            @Override
            public void onFailure(Call<BeneficiariesResponseDetail> call, Throwable t) {
                super.onFailure(call, t);
                beneficiaryCallback.onFailure();
            }
        });
    }

    /**
     * Edits an existing beneficiary. The fields follow the same order as in addBeneficiary, with
     * idBeneficiary placed right after the token.
     */
    public void updateBeneficiary(String userId, String token, String idBeneficiary, String firstName, String lastName,
                                  String identityDocumentType, String identityDocument, String birthday, String phone,
                                  String email, String relationship, final ApiRestHelper.DetailCallback detailCallback){

        mWebservice.editBeneficiary(ConfigUtils.getLanguage(mContext),
                userId,
                token,
                idBeneficiary,
                firstName,
                lastName,
                identityDocumentType,
                identityDocument,
                birthday,
                phone,
                email,
                relationship)
                .enqueue(new CallBackCustom<Detail>(mContext) {
            @Override
            public void onResponse(Call<Detail> call, Response<Detail> response) {
                super.onResponse(call, response);
                if (response.isSuccessful()){
                    detailCallback.onSuccess(response.body());
                }else{
                    detailCallback.onFailure();
                }
            }

            @Override
            public void onFailure(Call<Detail> call, Throwable t) {
                super.onFailure(call, t);
                detailCallback.onFailure();
            }
        });

    }

    /**
     * Loads the relationship choices. This is the only call here that sends no token.
     */
    public void getRelationShips(String userId, final ApiRestHelper.RelationShipCallback relationShipCallback){
        mWebservice.getRelationships(ConfigUtils.getLanguage(mContext), userId)
                .enqueue(new CallBackCustom<RelationshipResponse>(mContext) {
            @Override
            public void onResponse(Call<RelationshipResponse> call, Response<RelationshipResponse> response) {
                super.onResponse(call, response);
                if (response.isSuccessful()){
                    relationShipCallback.onSuccess(response.body().relationships);
                }else{
                    relationShipCallback.onFailure();
                }

            }

            @Override
            public void onFailure(Call<RelationshipResponse> call, Throwable t) {
                super.onFailure(call, t);
                relationShipCallback.onFailure();
            }
        });
    }



}
