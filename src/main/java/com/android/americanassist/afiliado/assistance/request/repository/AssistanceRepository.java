/*
 * Sends the app server's assistance requests and turns each reply into a callback: the user's
 * plans and service families, whether a service asks questions, the service request itself, the
 * two payment-data calls and the detail of an assistance. Each request carries the app's language
 * and is enqueued through CallBackCustom, whose own handling runs before this class's. A non-2xx
 * reply becomes a text through errorMessage, and a request that never got a reply becomes a text
 * through failureMessage. The plans, services and questions calls also treat a 2xx body whose
 * error flag is true as a failure; the other calls pass any 2xx body on to the caller, leaving it
 * to read the result.
 */
package com.android.americanassist.afiliado.assistance.request.repository;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.assistance.plansgrid.model.PlansResponse;
import com.android.americanassist.afiliado.assistance.servicesgrid.model.ExistingQuestionsResponse;
import com.android.americanassist.afiliado.assistance.servicesgrid.model.ServicesResponse;
import com.android.americanassist.afiliado.detailAssistance.model.DetailAssistanceResponse;
import com.android.americanassist.afiliado.detailAssistance.model.ValidateServiceResponse;
import com.android.americanassist.afiliado.general.connection.CallBackCustom;
import com.android.americanassist.afiliado.general.connection.RetrofitManager;
import com.android.americanassist.afiliado.general.connection.Webservice;
import com.android.americanassist.afiliado.general.model.ApiRestResponse;
import com.android.americanassist.afiliado.general.server.ApiRestHelper;
import com.android.americanassist.afiliado.general.utils.ConfigUtils;
import com.android.americanassist.afiliado.general.utils.ErrorUtils;
import com.android.americanassist.afiliado.general.utils.UserUtils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Wraps the assistance endpoints of Webservice: the user's plans and service families, whether a
 * service asks questions, the request of a service, the payment checks and the detail of an
 * assistance. Every call is asynchronous and answers only through its callback.
 */
public class AssistanceRepository {

    /**
     * The context supplies the language, the saved preferences, the token and every error text.
     */
    private Context mContext;
    private Webservice mWebservice;

    public AssistanceRepository(Context context) {
        this.mContext = context;
        // The server address comes from the environment setting "type_url_server", and each
        // repository builds its own client from it.
        mWebservice = new RetrofitManager().create(ConfigUtils.getTypeConfigurationsEnviroment(mContext, "type_url_server"));
    }

    /**
     * Plans of one account: a body with error true reports its message instead of the plans.
     */
    public void getPlansUser(String country, String cveCustomer, String accountId, final ApiRestHelper.PlansUserCallback callback) {
        mWebservice.getPlansUser(ConfigUtils.getLanguage(mContext), country, cveCustomer, accountId)
                .enqueue(new CallBackCustom<PlansResponse>(mContext) {
                    @Override
                    public void onResponse(Call<PlansResponse> call, Response<PlansResponse> response) {
                        // The base callback handling runs first, before the caller hears of the
                        // result, in every callback of this class.
                        super.onResponse(call, response);
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().error) {
                                callback.onFailure(response.body().message);
                            } else {
                                callback.onSuccess(response.body());
                            }
                        } else {
                            // A non-2xx reply, or one with no body, is reduced to a single text by
                            // errorMessage.
                            callback.onFailure(errorMessage(response));
                        }
                    }

                    @Override
                    public void onFailure(Call<PlansResponse> call, Throwable t) {
                        super.onFailure(call, t);
                        callback.onFailure(failureMessage(t));
                    }
                });
    }

    /**
     * Services of one plan of the account, with the same error-flag handling as getPlansUser.
     */
    public void getServicesUser(String country, String cveCustomer, String accountId, String planId, final ApiRestHelper.ServicesUserCallback callback) {
        mWebservice.getServicesUser(ConfigUtils.getLanguage(mContext), country, cveCustomer, accountId, planId)
                .enqueue(new CallBackCustom<ServicesResponse>(mContext) {
                    @Override
                    public void onResponse(Call<ServicesResponse> call, Response<ServicesResponse> response) {
                        super.onResponse(call, response);
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().error) {
                                callback.onFailure(response.body().message);
                            } else {
                                callback.onSuccess(response.body());
                            }
                        } else {
                            callback.onFailure(errorMessage(response));
                        }
                    }

                    @Override
                    public void onFailure(Call<ServicesResponse> call, Throwable t) {
                        super.onFailure(call, t);
                        callback.onFailure(failureMessage(t));
                    }
                });
    }

    /**
     * Asks whether the service needs questions answered before it can be requested; a body with
     * error true becomes a failure.
     */
    public void validateQuestionToServiceRepository(String idService, String idAccount, final ApiRestHelper.ValidateQuestionsToServiceCallback callback) {
        mWebservice.validateQuestionToService(ConfigUtils.getLanguage(mContext), idService, idAccount)
                .enqueue(new CallBackCustom<ExistingQuestionsResponse>(mContext) {
                    @Override
                    public void onResponse(Call<ExistingQuestionsResponse> call, Response<ExistingQuestionsResponse> response) {
                        super.onResponse(call, response);
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().error) {
                                callback.onFailure(response.body().message);
                            } else {
                                callback.onSuccess(response.body());
                            }
                        } else {
                            callback.onFailure(errorMessage(response));
                        }
                    }

                    @Override
                    public void onFailure(Call<ExistingQuestionsResponse> call, Throwable t) {
                        super.onFailure(call, t);
                        callback.onFailure(failureMessage(t));
                    }
                });
    }

    /**
     * Requests a service. "EME" asks for it now, "PRO" for dateProgram at hourProgram. When the
     * service asks questions first, the reply carries them and the service is not created yet.
     */
    public void getValidateService(String cveCustomer, String idAccount, String idPlan, String idService,
                                   String isEmergency, String dateProgram, String latitude, String longitude,
                                   String address, String country, String reference, String idProgramService,
                                   String referenceDestination, String idCar, String idBeneficiary,
                                   String isAccident, String entityOne, String entityTwo, String token,
                                   String costs, Integer hourProgram, String paymentType, String dataNewVehicle,
                                   String usedVehicle, String battery, final ApiRestHelper.ValidateServiceCallback callback) {
        // The arguments go to the web service in the same order they arrive, with the language put
        // first.
        mWebservice.getValidateService(ConfigUtils.getLanguage(mContext), cveCustomer, idAccount, idPlan, idService,
                isEmergency, dateProgram, latitude, longitude, address, country, reference, idProgramService,
                referenceDestination, idCar, idBeneficiary, isAccident, entityOne, entityTwo, token, costs,
                hourProgram, paymentType, dataNewVehicle, usedVehicle, battery)
                .enqueue(new CallBackCustom<ValidateServiceResponse>(mContext) {
                    @Override
                    public void onResponse(Call<ValidateServiceResponse> call, Response<ValidateServiceResponse> response) {
                        super.onResponse(call, response);
                        if (response.isSuccessful() && response.body() != null) {
                            // The body is passed on even when it reports an error; the caller
                            // reads its result and any questions it carries.
                            callback.onSuccess(response.body());
                        } else {
                            callback.onFailure(errorMessage(response));
                        }
                    }

                    @Override
                    public void onFailure(Call<ValidateServiceResponse> call, Throwable t) {
                        super.onFailure(call, t);
                        callback.onFailure(failureMessage(t));
                    }
                });
    }

    /**
     * Asks whether the affiliate's data allows an electronic payment: ACCEPTED, or ALERT when an
     * identification number is missing.
     */
    public void validateInformationPaymentRepository(final ApiRestHelper.GeneralResponseCallback<ApiRestResponse> callback) {
        // The country and affiliate id come from the "PamData" preferences, and missing keys are
        // sent as empty strings.
        SharedPreferences prefs = mContext.getSharedPreferences("PamData", Context.MODE_PRIVATE);
        mWebservice.validateInformationPayment(ConfigUtils.getLanguage(mContext), prefs.getString("country", ""),
                prefs.getString("idafiliado", ""), UserUtils.getTokenAuth(mContext))
                .enqueue(apiRestResponseCallback(callback));
    }

    /**
     * Stores the affiliate's identification number, asked for by an ALERT of the payment check.
     */
    public void updateDataUserRepository(String identificationNumber, final ApiRestHelper.GeneralResponseCallback<ApiRestResponse> callback) {
        // Uses the same preferences and token as the payment check, plus the number the user
        // typed.
        SharedPreferences prefs = mContext.getSharedPreferences("PamData", Context.MODE_PRIVATE);
        mWebservice.updateDataUser(ConfigUtils.getLanguage(mContext), prefs.getString("country", ""),
                prefs.getString("idafiliado", ""), UserUtils.getTokenAuth(mContext), identificationNumber)
                .enqueue(apiRestResponseCallback(callback));
    }

    /**
     * Detail of one assistance by id; any 2xx body is passed on whole.
     */
    public void visualizeDetailAssistance(String assistanceId, String country, final ApiRestHelper.DetailAssistanceCallback callback) {
        mWebservice.visualizeDetailAssistance(ConfigUtils.getLanguage(mContext), assistanceId, country)
                .enqueue(new CallBackCustom<DetailAssistanceResponse>(mContext) {
                    @Override
                    public void onResponse(Call<DetailAssistanceResponse> call, Response<DetailAssistanceResponse> response) {
                        super.onResponse(call, response);
                        if (response.isSuccessful() && response.body() != null) {
                            callback.onSuccess(response.body());
                        } else {
                            callback.onFailure(errorMessage(response));
                        }
                    }

                    @Override
                    public void onFailure(Call<DetailAssistanceResponse> call, Throwable t) {
                        super.onFailure(call, t);
                        callback.onFailure(failureMessage(t));
                    }
                });
    }

    /**
     * Shared by the two payment-data calls. A 2xx body goes to onSuccess as it is, and a non-2xx
     * reply goes through errorMessage.
     */
    private CallBackCustom<ApiRestResponse> apiRestResponseCallback(final ApiRestHelper.GeneralResponseCallback<ApiRestResponse> callback) {
        return new CallBackCustom<ApiRestResponse>(mContext) {
            @Override
            public void onResponse(Call<ApiRestResponse> call, Response<ApiRestResponse> response) {
                super.onResponse(call, response);
                if (response.isSuccessful() && response.body() != null) {
                    callback.onSuccess(response.body());
                } else {
                    callback.onFailure(errorMessage(response));
                }
            }

            @Override
            public void onFailure(Call<ApiRestResponse> call, Throwable t) {
                super.onFailure(call, t);
                // Without a connection the user is told so; any other failure has no text.
                if (t instanceof IOException) {
                    callback.onFailure(mContext.getString(R.string.error_conexion_internet));
                } else {
                    callback.onFailure();
                }
            }
        };
    }

    /**
     * The server's message of a non-2xx reply, or the unknown-error text when it has none.
     */
    private String errorMessage(Response<?> response) {
        // With no error body there is nothing to parse, so the unknown-error text is used.
        if (response.errorBody() == null) {
            return mContext.getString(R.string.error_desconocido);
        }
        ErrorUtils.ApiError apiError = ErrorUtils.parseError(mContext, response);
        // The server's message is used only when the error parses and its message passes
        // validateString; for example, a 400 reply whose parsed message fails that check still
        // gives the unknown-error text.
        if (apiError != null && ConfigUtils.validateString(apiError.getMessage())) {
            return apiError.getMessage();
        }
        return mContext.getString(R.string.error_desconocido);
    }

    private String failureMessage(Throwable t) {
        // An IOException means no reply came back, so the user gets the connection text; any other
        // throwable gets the generic try-again text.
        if (t instanceof IOException) {
            return mContext.getString(R.string.error_conexion_internet);
        }
        return mContext.getString(R.string.algo_salio_mal_intentalo_nuevamente);
    }
}
