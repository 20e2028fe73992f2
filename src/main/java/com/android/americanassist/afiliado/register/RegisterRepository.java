/*
 * Runs the server calls of the sign-up flow: fetching account-type placeholders, sending the full
 * registration form, validating a document alone or with a policy, and registering with a
 * document. Each method builds a Retrofit call on the shared Webservice with the current language,
 * enqueues it, and reports back through the caller's callback. The placeholder and form paths go
 * by the body's error flag and pass the server message along. The document paths instead map HTTP
 * status codes 400, 500 and any other code to fixed localized messages. Network faults
 * (IOException) and other throwables are split the same way throughout.
 */
package com.android.americanassist.afiliado.register;

import android.content.Context;

import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.general.connection.CallBackCustom;
import com.android.americanassist.afiliado.general.connection.RetrofitManager;
import com.android.americanassist.afiliado.general.connection.Webservice;
import com.android.americanassist.afiliado.general.server.ApiRestHelper;
import com.android.americanassist.afiliado.general.utils.ConfigUtils;
import com.android.americanassist.afiliado.register.model.PlaceholderTypeAccountResponse;
import com.android.americanassist.afiliado.register.model.RegisterResponse;
import com.android.americanassist.afiliado.register.model.ResponseOfTheRegistrationForm;
import com.android.americanassist.afiliado.register.model.ValidateDocumentResponse;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class RegisterRepository {

    private Context mContext;
    private Webservice mWebservice;
    private String country;

    public RegisterRepository(Context mContext) {
        this.mContext = mContext;
        // The environment setting under "type_url_server" picks which server configuration the
        // Webservice is built for, and it stays fixed for this instance's lifetime.
        mWebservice = new RetrofitManager().create(ConfigUtils.getTypeConfigurationsEnviroment(mContext, "type_url_server"));
        // The country is read once and is null if not stored.
        country = mContext.getSharedPreferences("PamData", Context.MODE_PRIVATE).getString("country", null);
    }

    /**
     * typeWeb and typeAccount are passed unchanged to getTypesAccounts together with the language;
     * the stored country is not sent on this call.
     */
    public void getPlaceholder(String typeWeb, String typeAccount, final ApiRestHelper.PlaceHolderCallback mCallbackPlace){
        Call<PlaceholderTypeAccountResponse> call = mWebservice.getTypesAccounts(ConfigUtils.getLanguage(mContext), typeWeb, typeAccount);
        call.enqueue(new CallBackCustom<PlaceholderTypeAccountResponse>(mContext) {
            @Override
            public void onResponse(Call<PlaceholderTypeAccountResponse> call,
                                   retrofit2.Response<PlaceholderTypeAccountResponse> response) {
                super.onResponse(call, response);
                // Only 2xx replies are handled; for other status codes this override calls no
                // callback.
                if (response.isSuccessful()) {
                    // A 2xx reply counts as a failure when its body is missing or carries error
                    // true; only a present body with error false reaches onSuccess.
                    if (response.body() == null || response.body().error) {
                        try {
                            String message;
                            // When an error body exists, it is parsed as JSON and its "mensaje"
                            // value is reported, falling back to the unknown-error string when
                            // that key is absent.
                            if (response.errorBody() != null) {
                                final JSONObject jObjError = new JSONObject(response.errorBody().toString());
                                if (jObjError.has("mensaje")) {
                                    message = jObjError.getString("mensaje");
                                } else {
                                    message = mContext.getString(R.string.error_desconocido);
                                }
                                mCallbackPlace.onFailure(message);
                            } else {
                                // Without an error body, a flagged body's own message is reported,
                                // for example {"error":true,"mensaje":"X"} gives onFailure("X"),
                                // while a missing body gives the retry-later string.
                                if (response.body() != null) {
                                    mCallbackPlace.onFailure(response.body().message);
                                } else {
                                    mCallbackPlace.onFailure(mContext.getString(R.string.intentalo_mas_tarde));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // onSuccess receives the whole parsed response object, not just its
                        // placeholder data.
                        mCallbackPlace.onSuccess(response.body());
                    }
                }
            }

            // Messages delivered through onError are forwarded unchanged to the caller.
            @Override
            public void onError(String msg) {
                super.onError(msg);
                mCallbackPlace.onFailure(msg);
            }

            @Override
            public void onFailure(Call<PlaceholderTypeAccountResponse> call, Throwable t) {
                super.onFailure(call, t);
                // Network-level faults (IOException) get the connection message; any other
                // throwable gets the generic retry message.
                if (t instanceof IOException) {
                    mCallbackPlace.onFailure(mContext.getString(R.string.error_conexion_internet));
                } else {
                    mCallbackPlace.onFailure(mContext.getString(R.string.algo_salio_mal_intentalo_nuevamente));
                }
            }
        });
    }

    /**
     * latitudeHome, longitudeHome and directionHome are sent alongside latitude and longitude, not
     * instead of them, so both coordinate pairs must be supplied.
     */
    public void receiveDataRegister(
            final String affiliateKey, final String latitude,
            final String longitude, final String accountId,
            final String password,
            final String phone,
            final String email,
            final String username,
            final String accountType,
            final String latitudeHome,
            final String longitudeHome,
            final String directionHome,
            final String reference,
            final String nit,
            final ApiRestHelper.RegisterContract registerContract){
        // All fifteen arguments are Strings matched by position to sendDataRegistrationForm, so
        // reordering them on either side would still compile but would send values in the wrong
        // slots.
        Call<ResponseOfTheRegistrationForm> call = mWebservice.sendDataRegistrationForm(ConfigUtils.getLanguage(mContext),
                affiliateKey, latitude, longitude, accountId, password, phone,
                email, username, accountType, latitudeHome,
                longitudeHome, directionHome, reference, nit);
        call.enqueue(new CallBackCustom<ResponseOfTheRegistrationForm>(mContext) {
            @Override
            public void onResponse(Call<ResponseOfTheRegistrationForm> call,
                                   retrofit2.Response<ResponseOfTheRegistrationForm> response) {
                super.onResponse(call, response);
                // As in getPlaceholder, non-2xx replies produce no callback from this override.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().error) {
                            // On a flagged error, the server's recoveryPassword flag and field are
                            // forwarded. Locally built failures pass false and an empty field
                            // instead.
                            registerContract.onFailure(response.body().message,
                                    response.body().recoveryPassword,
                                    response.body().field);
                        } else {
                            registerContract.onSuccess(response.body());
                        }
                    } else {
                        // A 2xx reply with no body is reported with the retry-later text, no
                        // recovery flag and an empty field name.
                        registerContract.onFailure(mContext.getString(R.string.intentalo_mas_tarde), false, "");
                    }
                }
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                registerContract.onFailure(msg,false, "");
            }

            @Override
            public void onFailure(Call<ResponseOfTheRegistrationForm> call, Throwable t) {
                super.onFailure(call, t);
                if (t instanceof IOException) {
                    registerContract.onFailure(mContext.getString(R.string.error_conexion_internet), false, "");
                } else {
                    registerContract.onFailure(mContext.getString(R.string.algo_salio_mal_intentalo_nuevamente), false, "");
                }
            }
        });
    }

    public void validateDocumentRepository(String document, final ApiRestHelper.ValidateDocumentCallback validateDocumentCallback) {
        // The country is fixed to "GT" here rather than taken from the stored country preference.
        Call<ValidateDocumentResponse> call = mWebservice.validateDocument(ConfigUtils.getLanguage(mContext), "GT", document);
        call.enqueue(new CallBackCustom<ValidateDocumentResponse>(mContext) {
            @Override
            public void onResponse(Call<ValidateDocumentResponse> call, retrofit2.Response<ValidateDocumentResponse> response) {
                // Unlike most handlers in this class, this one does not call super.onResponse, so
                // all status handling is the branch below.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        validateDocumentCallback.onSuccess(response.body());
                    } else {
                        validateDocumentCallback.onFailure(mContext.getString(R.string.intentalo_mas_tarde));
                    }
                } else {
                    // Non-2xx codes map to fixed strings: 400 and 500 each have their own message,
                    // and any other code, for example 404 or 503, falls to the default one.
                    switch (response.code()) {
                        case 400:
                            validateDocumentCallback.onFailure(mContext.getString(R.string.error_cuatroscientos));
                            break;
                        case 500:
                            validateDocumentCallback.onFailure(mContext.getString(R.string.error_quinientos));
                            break;
                        default:
                            validateDocumentCallback.onFailure(mContext.getString(R.string.error_distinto));
                            break;
                    }
                }
            }

            @Override
            public void onFailure(Call<ValidateDocumentResponse> call, Throwable t) {
                // super.onFailure is not called here either; the throwable is only sorted into the
                // connection message or the generic one.
                if (t instanceof IOException) {
                    validateDocumentCallback.onFailure(mContext.getString(R.string.error_conexion_internet));
                } else {
                    validateDocumentCallback.onFailure(mContext.getString(R.string.algo_salio_mal_intentalo_nuevamente));
                }
            }
        });
    }

    /**
     * Registers using a document and policy; the country goes as lowercase "gt" in the last
     * position, unlike the uppercase "GT" of the two validation calls.
     */
    public void registerWithDocument(String document, String policy, String username, String password, String latitude, String longitude, String account, final ApiRestHelper.RegisterWithDocumentCallback registerWithDocumentCallback) {
        Call<RegisterResponse> call = mWebservice.registerDocument(ConfigUtils.getLanguage(mContext), document, policy, username, password, latitude, longitude, account, "gt");
        call.enqueue(new CallBackCustom<RegisterResponse>(mContext) {
            @Override
            public void onResponse(Call<RegisterResponse> call, retrofit2.Response<RegisterResponse> response) {
                // As in validateDocumentRepository, super.onResponse is skipped, and a present
                // body is passed to onSuccess as is, with no check of its contents.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        registerWithDocumentCallback.onSuccess(response.body());
                    } else {
                        registerWithDocumentCallback.onFailure(mContext.getString(R.string.intentalo_mas_tarde));
                    }
                } else {
                    // The same status mapping as document validation: 400 and 500 get their own
                    // messages, and every other non-2xx code gets the default one.
                    switch (response.code()) {
                        case 400:
                            registerWithDocumentCallback.onFailure(mContext.getString(R.string.error_cuatroscientos));
                            break;
                        case 500:
                            registerWithDocumentCallback.onFailure(mContext.getString(R.string.error_quinientos));
                            break;
                        default:
                            registerWithDocumentCallback.onFailure(mContext.getString(R.string.error_distinto));
                            break;
                    }
                }
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                registerWithDocumentCallback.onFailure(msg);
            }

            @Override
            public void onFailure(Call<RegisterResponse> call, Throwable t) {
                if (t instanceof IOException) {
                    registerWithDocumentCallback.onFailure(mContext.getString(R.string.error_conexion_internet));
                } else {
                    registerWithDocumentCallback.onFailure(mContext.getString(R.string.algo_salio_mal_intentalo_nuevamente));
                }
            }
        });
    }

    public void registerValidateRepository(String policy, String account, String document, final ApiRestHelper.ValidateDocumentCallback validateDocumentCallback) {
        // This uses the same fixed "GT" as validateDocumentRepository, plus the policy and its
        // account.
        Call<ValidateDocumentResponse> call = mWebservice.validateDocumentAndPolice(ConfigUtils.getLanguage(mContext), "GT", policy, account, document);
        call.enqueue(new CallBackCustom<ValidateDocumentResponse>(mContext) {
            @Override
            public void onResponse(Call<ValidateDocumentResponse> call, retrofit2.Response<ValidateDocumentResponse> response) {
                // This variant calls super.onResponse before its own handling, then applies the
                // same status-code mapping as validateDocumentRepository.
                super.onResponse(call, response);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        validateDocumentCallback.onSuccess(response.body());
                    } else {
                        validateDocumentCallback.onFailure(mContext.getString(R.string.intentalo_mas_tarde));
                    }
                } else {
                    switch (response.code()) {
                        case 400:
                            validateDocumentCallback.onFailure(mContext.getString(R.string.error_cuatroscientos));
                            break;
                        case 500:
                            validateDocumentCallback.onFailure(mContext.getString(R.string.error_quinientos));
                            break;
                        default:
                            validateDocumentCallback.onFailure(mContext.getString(R.string.error_distinto));
                            break;
                    }
                }
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                validateDocumentCallback.onFailure(msg);
            }

            // The two-argument onError drops the code and forwards only the message, so the caller
            // cannot tell it apart from the one-argument form.
            @Override
            public void onError(String msg, int code) {
                super.onError(msg, code);
                validateDocumentCallback.onFailure(msg);
            }

            @Override
            public void onFailure(Call<ValidateDocumentResponse> call, Throwable t) {
                super.onFailure(call, t);
                if (t instanceof IOException) {
                    validateDocumentCallback.onFailure(mContext.getString(R.string.error_conexion_internet));
                } else {
                    validateDocumentCallback.onFailure(mContext.getString(R.string.algo_salio_mal_intentalo_nuevamente));
                }
            }
        });
    }
}
