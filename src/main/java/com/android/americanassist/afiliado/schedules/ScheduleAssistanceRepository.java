/*
 * Wraps three asynchronous Retrofit requests for scheduled assistances: fetching time-zone options
 * for a coordinate, submitting a scheduled assistance as a multipart form, and reporting the
 * affiliate's coordinates. The constructor reads the customer, account, plan, country, affiliate
 * and beneficiary identifiers, plus the auth token, once from private shared preferences. Every
 * later request reuses those cached fields, so preference changes made after construction are not
 * seen by an existing instance. Each request is enqueued through a CallBackCustom subclass whose
 * base handler runs first. The result is then turned into either a payload or a user-facing
 * message on the caller's callback.
 */
package com.android.americanassist.afiliado.schedules;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.beneficiary.detail.model.Detail;
import com.android.americanassist.afiliado.general.connection.CallBackCustom;
import com.android.americanassist.afiliado.general.connection.RetrofitManager;
import com.android.americanassist.afiliado.general.connection.Webservice;
import com.android.americanassist.afiliado.general.server.ApiRestHelper;
import com.android.americanassist.afiliado.general.utils.ConfigUtils;
import com.android.americanassist.afiliado.general.utils.ErrorUtils;
import com.android.americanassist.afiliado.general.utils.UserUtils;
import com.android.americanassist.afiliado.schedules.model.ResponseValidateScheduleAssistance;
import com.android.americanassist.afiliado.schedules.model.TimeZoneResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ScheduleAssistanceRepository {

    /**
     * Used for preferences, localized strings, the request language and error parsing, and held
     * for the repository's whole lifetime.
     */
    private Context mContext;
    /**
     * Built once from the configured server type; all three requests in this class go through this
     * one instance.
     */
    private Webservice mWebservice;
    /**
     * Falls back to "1" when the preference is absent, unlike the other identifiers, which fall
     * back to an empty string.
     */
    private String cveCustomer;
    private String idAccount;
    private String planId;
    private String token;
    private String country;
    /**
     * Holds either the stored beneficiary id or "0", and is sent with both the schedule form and
     * the coordinates request.
     */
    private String idBeneficiary;
    /**
     * Defaults to null rather than an empty string, and is passed unchanged into the coordinates
     * request.
     */
    private String idAffiliate;

    /**
     * Reads every identifier eagerly, so it must be built after the preferences have been written,
     * for example after login.
     */
    public ScheduleAssistanceRepository(Context context) {
        this.mContext = context;
        this.mWebservice = new RetrofitManager().create(ConfigUtils.getTypeConfigurationsEnviroment(mContext, "type_url_server"));
        SharedPreferences shared = this.mContext.getSharedPreferences("PamData", Context.MODE_PRIVATE);
        this.cveCustomer = shared.getString("cliente", "1");
        this.idAccount = shared.getString("idcuenta", "");
        this.country = shared.getString("country", "");
        // The token comes from UserUtils rather than the preferences file, and is read through the
        // application context.
        this.token = UserUtils.getTokenAuth(mContext.getApplicationContext());
        this.planId = shared.getString("idPlan", "");
        this.idAccount = shared.getString("idcuenta", "");
        this.idAffiliate = shared.getString("idafiliado", null);
        // The flag chooses the beneficiary id: for example, isBeneficiary=false gives "0" even if
        // an idBeneficiary value is stored.
        if(shared.getBoolean("isBeneficiary", false)) {
            this.idBeneficiary = shared.getString("idBeneficiary", "");
        }else {
            this.idBeneficiary = "0";
        }
    }

    /**
     * Requests time-zone entries for a coordinate, sending the current language, token and
     * country. A 200 delivers the body's stripes list, while a 203 delivers an empty list, so
     * callers get an empty list rather than an error. Other 2xx codes, and error codes other than
     * 400, 412, 500 and 503, reach neither callback method.
     */
    public void getTimesZone(String latitude, String longitude, final ApiRestHelper.GetTimesZoneCallback getTimesZoneCallback) {
        Call<TimeZoneResponse> timeZoneCall = mWebservice.getTimeZone( ConfigUtils.getLanguage(mContext),latitude, longitude, token, country);
        timeZoneCall.enqueue(new CallBackCustom<TimeZoneResponse>(mContext) {
            @Override
            public void onResponse(Call<TimeZoneResponse> call, Response<TimeZoneResponse> response) {
                // The base handler runs before any branch, so its handling happens whatever the
                // status code is.
                super.onResponse(call, response);
                if (response.isSuccessful()) {
                    switch (response.code()) {
                        case 200:
                            // On a 200 the body is dereferenced directly, so the parsed body must
                            // be present for this branch.
                            getTimesZoneCallback.onSuccess(response.body().stripes);
                            break;
                        case 203:
                            getTimesZoneCallback.onSuccess(new ArrayList<>());
                            break;
                    }
                } else {
                    // The error body is parsed once before the switch, so every handled error code
                    // reports the server's message.
                    ErrorUtils.ApiError apiError = ErrorUtils.parseError(mContext, response);
                    switch (response.code()) {
                        case 400:
                            getTimesZoneCallback.onFailure(apiError.getMessage());
                            break;
                        case 503:
                            getTimesZoneCallback.onFailure(apiError.getMessage());
                            break;
                        case 500:
                            getTimesZoneCallback.onFailure(apiError.getMessage());
                            break;
                        case 412:
                            getTimesZoneCallback.onFailure(apiError.getMessage());
                            break;
                    }
                }
            }

            @Override
            public void onError(String message) {
                super.onError(message);
                // Messages from the base class's error path are passed to the caller unchanged.
                getTimesZoneCallback.onFailure(message);
            }

            @Override
            public void onFailure(Call<TimeZoneResponse> call, Throwable throwable) {
                super.onFailure(call, throwable);
                // Transport failures (IOException) get the connectivity message; any other
                // throwable gets the generic retry message.
                if (throwable instanceof IOException) {
                    getTimesZoneCallback.onFailure(mContext.getString(R.string.error_conexion_internet));
                } else {
                    getTimesZoneCallback.onFailure(mContext.getString(R.string.algo_salio_mal_intentalo_nuevamente));
                }
            }
        });
    }


    /**
     * Submits a scheduled assistance as a multipart request. The caller supplies ready-made
     * RequestBody parts and the answer parts, and the repository adds the cached customer,
     * country, account, plan, token and beneficiary values as text parts. Both 200 and 203 pass
     * the parsed body to onSuccess. Besides the codes handled for time zones, a 403 is also
     * reported as a failure.
     */
    public void sendScheduleAssistance(RequestBody idProgramService,
                                       RequestBody isAccident,
                                       RequestBody latitude,
                                       RequestBody longitude,
                                       RequestBody address,
                                       RequestBody reference,
                                       RequestBody idService, RequestBody battery, RequestBody entityOne, RequestBody entityTwo, RequestBody costs, RequestBody idCar, RequestBody dateProgram, RequestBody hourProgram, List<MultipartBody.Part> answers, RequestBody paymentType, RequestBody dataNewVehicle, RequestBody usedVehicle, ApiRestHelper.SendAnswerQuestionsAndScheduleAssistanceCallback scheduleAssistanceCallback) {

        // Arguments are positional and mostly of the same RequestBody type, so this order must
        // match the Webservice method's parameter list exactly. Swapping two of them still
        // compiles but sends the values under the wrong fields.
        Call<ResponseValidateScheduleAssistance> scheduleAssistanceCall = mWebservice.sendSchedyleAssistance( ConfigUtils.getLanguage(mContext), dateProgram, answers,
                createPartFromString(cveCustomer), createPartFromString(country), createPartFromString(idAccount),
                createPartFromString(planId), hourProgram, idService, latitude, longitude, address, idProgramService, reference, idCar, createPartFromString(token), costs, entityOne, entityTwo, createPartFromString(idBeneficiary), battery, isAccident, paymentType, dataNewVehicle, usedVehicle);
        scheduleAssistanceCall.enqueue(new CallBackCustom<ResponseValidateScheduleAssistance>(mContext) {
            @Override
            public void onResponse(Call<ResponseValidateScheduleAssistance> call, Response<ResponseValidateScheduleAssistance> response) {
                super.onResponse(call, response);
                if (response.isSuccessful()) {
                    switch (response.code()) {
                        case 200:
                            scheduleAssistanceCallback.onSuccess(response.body());
                            break;
                        case 203:
                            scheduleAssistanceCallback.onSuccess(response.body());
                            break;
                    }
                } else {
                    // Parsed before the switch so that 400, 403, 412, 500 and 503 all report the
                    // message from the error body.
                    ErrorUtils.ApiError apiError = ErrorUtils.parseError(mContext, response);
                    switch (response.code()) {
                        case 400:
                            scheduleAssistanceCallback.onFailure(apiError.getMessage());
                            break;
                        case 503:
                            scheduleAssistanceCallback.onFailure(apiError.getMessage());
                            break;
                        case 500:
                            scheduleAssistanceCallback.onFailure(apiError.getMessage());
                            break;
                        case 412:
                            scheduleAssistanceCallback.onFailure(apiError.getMessage());
                            break;
                        case 403:
                            scheduleAssistanceCallback.onFailure(apiError.getMessage());
                            break;

                    }
                }
            }

            @Override
            public void onError(String message) {
                super.onError(message);
            }

            @Override
            public void onFailure(Call<ResponseValidateScheduleAssistance> call, Throwable throwable) {
                super.onFailure(call, throwable);
                // Failures are split the same way as in getTimesZone: IOException yields the
                // connectivity text, and anything else yields the retry text.
                if (throwable instanceof IOException) {
                    scheduleAssistanceCallback.onFailure(mContext.getString(R.string.error_conexion_internet));
                } else {
                    scheduleAssistanceCallback.onFailure(mContext.getString(R.string.algo_salio_mal_intentalo_nuevamente));
                }
            }
        });
    }

    /**
     * Wraps a cached string as a text part tagged with the multipart form media type. A null value
     * becomes an empty field instead of reaching RequestBody.create as null; for example, an
     * absent token is sent as "".
     */
    private RequestBody createPartFromString(String descriptionString) {
        if (descriptionString == null) {
            return RequestBody.create(
                    MultipartBody.FORM, "");
        }
        return RequestBody.create(
                MultipartBody.FORM, descriptionString);
    }

    /**
     * Posts the affiliate's coordinates together with the cached affiliate id, beneficiary id and
     * country. On a 2xx reply the body's error flag decides the outcome: false calls onSuccess
     * with the body's message. True reports a failure message, taken from the error body's
     * "mensaje" key when an error body exists. Any non-2xx reply reports the generic unknown-error
     * text without reading the body.
     */
    public void sendCoordinates(String latitude, String longitude,  final ApiRestHelper.GeneralCallback generalCallback) {
        Call<Detail> coordinatesCall = mWebservice.sendAffiliateCoordinatesForScheduledAttendances(ConfigUtils.getLanguage(mContext),idAffiliate, idBeneficiary, country, latitude, longitude);
        coordinatesCall.enqueue(new CallBackCustom<Detail>(mContext) {
            @Override
            public void onResponse(Call<Detail> call, Response<Detail> response) {
                super.onResponse(call, response);
                if (response.isSuccessful()) {
                    // The server can signal a failure inside a successful HTTP reply, so the flag
                    // in the body is checked here as well as the status.
                    if (response.body().error) {
                        try {
                            // A 2xx reply has no error body: its own message is reported.
                            if (response.errorBody() == null) {
                                generalCallback.onFailure(response.body().message);
                                return;
                            }
                            // For example, an error body of {"mensaje":"X"} reports "X", while a
                            // JSON object without that key reports the localized unknown-error
                            // text.
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            String error = jObjError.has("mensaje") ? jObjError.getString("mensaje") : mContext.getString(R.string.error_desconocido);
                            generalCallback.onFailure(error);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    } else {
                        Detail detail = response.body();
                        generalCallback.onSuccess(detail.message);
                    }
                } else {
                    // Non-2xx replies are not parsed here; the caller always receives the same
                    // localized unknown-error text.
                    generalCallback.onFailure(mContext.getString(R.string.error_desconocido));
                }
            }

            @Override
            public void onError(String message) {
                super.onError(message);
                // Unlike sendScheduleAssistance, this path forwards the base class's message to
                // the caller.
                generalCallback.onFailure(message);
            }

            @Override
            public void onFailure(Call<Detail> call, Throwable throwable) {
                super.onFailure(call, throwable);
                if (throwable instanceof IOException) {
                    generalCallback.onFailure(mContext.getString(R.string.error_conexion_internet));
                } else {
                    generalCallback.onFailure(mContext.getString(R.string.algo_salio_mal_intentalo_nuevamente));
                }
            }
        });
    }
}
