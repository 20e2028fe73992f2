/*
 * Wraps the backend Webservice calls about the signed-in user: cve validation, login,
 * expired-session re-login, logout, password recovery, home address lookup, user settings and
 * map-load logging. The constructor builds the Webservice for the configured server type and
 * caches the account id, country and affiliate id from the "PamData" preferences, plus the
 * notification token, so later calls send the values stored when the repository was created. Each
 * method enqueues an asynchronous Retrofit call and turns the outcome into the given ApiRestHelper
 * callback. A body flagged as error, or a missing body, becomes onFailure with the server's
 * message or a localized fallback; an IOException gives the connection text and any other
 * throwable the generic retry text. Most calls use CallBackCustom, call its super methods first
 * and forward its onError messages.
 */
package com.android.americanassist.afiliado.user.repository;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.assistance.request.model.AddressOfTheHouseResponse;
import com.android.americanassist.afiliado.beneficiary.detail.model.Detail;
import com.android.americanassist.afiliado.general.connection.CallBackCustom;
import com.android.americanassist.afiliado.general.connection.RetrofitManager;
import com.android.americanassist.afiliado.general.connection.Webservice;
import com.android.americanassist.afiliado.general.model.ApiRestResponse;
import com.android.americanassist.afiliado.general.server.ApiRestHelper;
import com.android.americanassist.afiliado.general.utils.ConfigUtils;
import com.android.americanassist.afiliado.general.utils.UserUtils;
import com.android.americanassist.afiliado.login.repository.UserSession;
import com.android.americanassist.afiliado.register.model.ValidateCveResponse;
import com.android.americanassist.afiliado.user.model.ResponseUserSetting;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This class implements a generic way for the User's data access.
 */
public class UserRepository {
    private Context mContext;
    private Webservice mWebservice;
    /**
     * Read once in the constructor and never refreshed, so a later change in preferences only
     * shows in a new instance; each is null when its key is absent.
     */
    private String accountId, country, idAffiliate, token;

    public UserRepository(Context context) {
        this.mContext = context;
        // The base server is picked from the "type_url_server" configuration entry, so every call
        // on this instance goes to that environment.
        mWebservice = new RetrofitManager().create(ConfigUtils.getTypeConfigurationsEnviroment(context, "type_url_server"));
        SharedPreferences sp = mContext.getSharedPreferences("PamData", Context.MODE_PRIVATE);
        this.accountId = sp.getString("idcuenta", null);
        this.country = sp.getString("country", null);
        this.idAffiliate = sp.getString("idafiliado", null);
        // Captured once here and sent only by expiredSessionRepository; the two login methods read
        // the token again at call time instead.
        this.token = UserUtils.getNotificationToken(context);
    }

    /**
     * Reports that a map finished loading on the given screen, with the cached account id and
     * country and a fixed application literal. Nothing reaches the caller: a plain Retrofit
     * Callback is used, the response is not acted on and a failure is only printed.
     */
    public void registerMapLoaded(String screen) {
        String keyLang = ConfigUtils.getLanguage(mContext);
        mWebservice.registerLoadedMap(keyLang, "AFIL", accountId, screen, country)
                .enqueue(new Callback<Detail>() {
                    @Override
                    public void onResponse(Call<Detail> call, Response<Detail> response) {
                        response.isSuccessful();
                    }

                    @Override
                    public void onFailure(Call<Detail> call, Throwable t) {
                        t.printStackTrace();
                    }
                });
    }

    /**
     * Validates an affiliate cve of an account type at the given coordinates. On success mCallback
     * receives the whole body; every failure path hands it a user-facing text instead.
     */
    public void validationCveAffiliate(String latitude, String longitude, String cve, String accountType, ApiRestHelper.ValidateCveAffiliateCallback mCallback) {
        // The language key is read on every call, so a language change takes effect on the next
        // request without a new repository.
        String keyLang = ConfigUtils.getLanguage(mContext);
        mWebservice.validationCveAffiliate(keyLang, latitude, longitude, cve, accountType)
                .enqueue(new CallBackCustom<ValidateCveResponse>(mContext) {
                    @Override
                    public void onResponse(Call<ValidateCveResponse> call, Response<ValidateCveResponse> response) {
                        super.onResponse(call, response);
                        // Only a successful HTTP status is handled in this override; for any other
                        // status mCallback gets no call from this method itself.
                        if (response.isSuccessful()) {
                            // A missing body and a body with its error flag set both count as
                            // failure.
                            if (response.body() == null || response.body().error) {
                                try {
                                    // Message priority: the "mensaje" field of the error body,
                                    // else R.string.error_desconocido; with no error body, the
                                    // body's own message, else R.string.intentalo_mas_tarde. For
                                    // example, a body with error true, message "X" and no error
                                    // body gives onFailure("X").
                                    if (response.errorBody() != null) {
                                        JSONObject jObjError = new JSONObject(response.errorBody().toString());
                                        String message;
                                        if (jObjError.has("mensaje")) {
                                            message = jObjError.getString("mensaje");
                                        } else {
                                            message = mContext.getString(R.string.error_desconocido);
                                        }
                                        mCallback.onFailure(message);
                                    } else {
                                        if (response.body() != null) {
                                            mCallback.onFailure(response.body().message);
                                        } else {
                                            mCallback.onFailure(mContext.getString(R.string.intentalo_mas_tarde));
                                        }
                                    }
                                } catch (JSONException e) {
                                    // If the error body cannot be parsed as JSON, the exception is
                                    // only printed and mCallback receives no call for this
                                    // request.
                                    e.printStackTrace();
                                }
                            } else {
                                mCallback.onSuccess(response.body());
                            }
                        }
                    }

                    @Override
                    public void onError(String message) {
                        super.onError(message);
                        mCallback.onFailure(message);
                    }

                    @Override
                    public void onFailure(Call<ValidateCveResponse> call, Throwable t) {
                        super.onFailure(call, t);
                        // An IOException covers network-level problems such as no connection or a
                        // timeout, so the user sees the connection text; any other throwable gets
                        // the generic retry text.
                        if (t instanceof IOException) {
                            mCallback.onFailure(mContext.getString(R.string.error_conexion_internet));
                        } else {
                            mCallback.onFailure(mContext.getString(R.string.algo_salio_mal_intentalo_nuevamente));
                        }
                    }
                });
    }

    /**
     * Ends the session on the server, sending the auth token read from UserUtils at call time and
     * the cached country.
     */
    public void logout(ApiRestHelper.GeneralCallback mCallback) {
        String keyLang = ConfigUtils.getLanguage(mContext);
        mWebservice.logout(keyLang, UserUtils.getTokenAuth(mContext), country)
                .enqueue(new CallBackCustom<Detail>(mContext) {
                    @Override
                    public void onResponse(Call<Detail> call, Response<Detail> response) {
                        super.onResponse(call, response);
                        if (response.isSuccessful()) {
                            // Failure is handled as in validationCveAffiliate: the "mensaje" field
                            // of the error body, else the body's message, else a localized
                            // fallback.
                            if (response.body() == null || response.body().error) {
                                try {
                                    if (response.errorBody() != null) {
                                        JSONObject jObjError = new JSONObject(response.errorBody().toString());
                                        String message;
                                        if (jObjError.has("mensaje")) {
                                            message = jObjError.getString("mensaje");
                                        } else {
                                            message = mContext.getString(R.string.error_desconocido);
                                        }
                                        mCallback.onFailure(message);
                                    } else {
                                        if (response.body() != null) {
                                            mCallback.onFailure(response.body().message);
                                        } else {
                                            mCallback.onFailure(mContext.getString(R.string.intentalo_mas_tarde));

                                        }
                                    }
                                } catch (JSONException e) {
                                    // As above, a JSON parse failure is only printed, and
                                    // mCallback is not called.
                                    e.printStackTrace();
                                }
                            } else {
                                // Success passes response.message(), which is the HTTP status
                                // reason phrase from Retrofit, not a text from the body.
                                mCallback.onSuccess(response.message());
                            }
                        }
                    }

                    @Override
                    public void onError(String message) {
                        super.onError(message);
                        mCallback.onFailure(message);
                    }

                    @Override
                    public void onFailure(Call<Detail> call, Throwable t) {
                        super.onFailure(call, t);
                        if (t instanceof IOException) {
                            mCallback.onFailure(mContext.getString(R.string.error_conexion_internet));
                        } else {
                            mCallback.onFailure(mContext.getString(R.string.algo_salio_mal_intentalo_nuevamente));
                        }
                    }
                });
    }

    /**
     * Fetches the home address for the cached country and affiliate id. It uses a plain Retrofit
     * Callback, so there is no CallBackCustom handling and no onError route; only onResponse and
     * onFailure can reach mCallback.
     */
    public void getTheAddressOfTheHouse(ApiRestHelper.AddressOfTheHouseCallback mCallback) {
        mWebservice.getTheAddressOfTheHouse(ConfigUtils.getLanguage(mContext), country, idAffiliate)
                .enqueue(new Callback<AddressOfTheHouseResponse>() {
                    @Override
                    public void onResponse(Call<AddressOfTheHouseResponse> call, Response<AddressOfTheHouseResponse> response) {
                        if (response.isSuccessful()) {
                            // Same failure rules as the other calls: the error body's "mensaje",
                            // else the body message, else R.string.intentalo_mas_tarde;
                            // non-successful statuses produce no callback here.
                            if (response.body() == null || response.body().error) {
                                try {
                                    if (response.errorBody() != null) {
                                        JSONObject jObjError = new JSONObject(response.errorBody().toString());
                                        String message;
                                        if (jObjError.has("mensaje")) {
                                            message = jObjError.getString("mensaje");
                                        } else {
                                            message = mContext.getString(R.string.error_desconocido);
                                        }
                                        mCallback.onFailure(message);
                                    } else {
                                        if (response.body() != null) {
                                            mCallback.onFailure(response.body().message);
                                        } else {
                                            mCallback.onFailure(mContext.getString(R.string.intentalo_mas_tarde));
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // The whole address body is handed over only when it is present
                                // and its error flag is false.
                                mCallback.onSuccess(response.body());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<AddressOfTheHouseResponse> call, Throwable t) {
                        if (t instanceof IOException) {
                            mCallback.onFailure(mContext.getString(R.string.error_conexion_internet));
                        } else {
                            mCallback.onFailure(mContext.getString(R.string.algo_salio_mal_intentalo_nuevamente));
                        }
                    }
                });
    }

    /**
     * Re-authenticates after an expired session using the given credentials. It sends "android"
     * as the platform together with the notification token captured in the constructor.
     */
    public void expiredSessionRepository(String user, String password, String latitude,
                                         String longitude, String isBeneficiary, String country, ApiRestHelper.ExpiredSessionCallback mCallback) {
        // The country parameter shadows the cached field, so the caller's value is sent here, not
        // the one from preferences.
        mWebservice.expiredSessions(ConfigUtils.getLanguage(mContext), user,
                country, "android", token, password, latitude, longitude, isBeneficiary)
                .enqueue(new CallBackCustom<UserSession>(mContext) {
                    @Override
                    public void onResponse(Call<UserSession> call, Response<UserSession> response) {
                        super.onResponse(call, response);
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                // The error body is not parsed here: a flagged body gives its own
                                // message and a missing body gives R.string.intentalo_mas_tarde.
                                if (response.body().error) {
                                    mCallback.onFailure(response.body().message);
                                } else {
                                    // On success the UserSession body is handed to the caller,
                                    // which decides what to store from it.
                                    mCallback.onSuccess(response.body());
                                }
                            } else {
                                mCallback.onFailure(mContext.getString(R.string.intentalo_mas_tarde));
                            }
                        }
                    }

                    @Override
                    public void onError(String message) {
                        super.onError(message);
                        mCallback.onFailure(message);
                    }

                    @Override
                    public void onFailure(Call<UserSession> call, Throwable t) {
                        super.onFailure(call, t);
                        if (t instanceof IOException) {
                            mCallback.onFailure(mContext.getString(R.string.error_conexion_internet));
                        } else {
                            mCallback.onFailure(mContext.getString(R.string.algo_salio_mal_intentalo_nuevamente));
                        }
                    }
                });
    }

    /**
     * Asks the server to start password recovery for the given mail, with no stored account data
     * involved.
     */
    public void recoveryPassword(String mail, ApiRestHelper.GeneralCallback mCallback) {
        mWebservice.recoverPassword(ConfigUtils.getLanguage(mContext), mail).enqueue(new CallBackCustom<Detail>(mContext) {
            @Override
            public void onResponse(Call<Detail> call, Response<Detail> response) {
                super.onResponse(call, response);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().error) {
                            mCallback.onFailure(response.body().message);
                        } else {
                            // On success the server's message is passed as the result, so the
                            // caller shows the server's own confirmation text.
                            mCallback.onSuccess(response.body().message);
                        }
                    } else {
                        // A successful status with no body is still reported as a failure, with
                        // the retry-later text.
                        mCallback.onFailure(mContext.getString(R.string.intentalo_mas_tarde));
                    }
                }
            }

            @Override
            public void onError(String message) {
                super.onError(message);
                mCallback.onFailure(message);
            }

            @Override
            public void onFailure(Call<Detail> call, Throwable t) {
                super.onFailure(call, t);
                if (t instanceof IOException) {
                    mCallback.onFailure(mContext.getString(R.string.error_conexion_internet));
                } else {
                    mCallback.onFailure(mContext.getString(R.string.algo_salio_mal_intentalo_nuevamente));
                }
            }
        });
    }

    /**
     * Logs in with phone, name, email and the location. It registers the notification
     * token read at call time, with "android" as the platform. Every onFailure call here passes an
     * empty string as the second argument.
     */
    public void loginWithThreeFieldsRepository(String phone, String name, String email, String latitude, String longitude, ApiRestHelper.LoginCallback mCallback) {
        // Longitude and latitude are sent in the order the caller gives them; the token is fetched
        // fresh so a token refreshed since construction is used.
        mWebservice.loginWithThreeFields(ConfigUtils.getLanguage(mContext), phone, name, email, latitude,longitude, "android", UserUtils.getNotificationToken(mContext))
                .enqueue(new CallBackCustom<UserSession>(mContext) {
                    @Override
                    public void onResponse(Call<UserSession> call, Response<UserSession> response) {
                        super.onResponse(call, response);
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                // The error flag on the body decides the outcome even when the
                                // HTTP status is successful.
                                if (!response.body().error) {
                                    mCallback.onSuccess(response.body());
                                } else {
                                    mCallback.onFailure(response.body().message, "");
                                }
                            } else {
                                mCallback.onFailure(mContext.getString(R.string.intentalo_mas_tarde),"");

                            }
                        } else {
                            // Any non-successful status gives the same fixed literal text here,
                            // with no localization and no split by status code.
                            mCallback.onFailure( "Error distinto a 500, 400 y 200", "");
                        }
                    }

                    @Override
                    public void onError(String message) {
                        super.onError(message);
                        mCallback.onFailure(message, "");
                    }

                    @Override
                    public void onError(String message, int code) {
                        super.onError(message, code);
                        mCallback.onFailure(message,"");
                    }

                    @Override
                    public void onFailure(Call<UserSession> call, Throwable t) {
                        super.onFailure(call, t);
                        if (t instanceof IOException) {
                            mCallback.onFailure(mContext.getString(R.string.error_conexion_internet), "");
                        } else {
                            mCallback.onFailure(mContext.getString(R.string.algo_salio_mal_intentalo_nuevamente), "");
                        }

                    }
                });
    }

    /**
     * Logs in with user, location, password and the stored country, and sends the notification token
     * read at call time.
     */
    public void logInRepository(String user, String latitude, String longitude, String password, ApiRestHelper.LoginCallback mCallback) {
        // Unlike expiredSessionRepository, this call sends the country cached from preferences,
        // not a caller-given one.
        mWebservice.logIn(ConfigUtils.getLanguage(mContext), user, country,
                "android", UserUtils.getNotificationToken(mContext), latitude, longitude, password)
                .enqueue(new CallBackCustom<UserSession>(mContext) {
                    @Override
                    public void onResponse(Call<UserSession> call, Response<UserSession> response) {
                        super.onResponse(call, response);
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                if (!response.body().error) {
                                    mCallback.onSuccess(response.body());
                                } else {
                                    mCallback.onFailure(response.body().message,"");
                                }
                            } else {
                                mCallback.onFailure(mContext.getString(R.string.intentalo_mas_tarde),"");

                            }
                        } else {
                            // Non-successful statuses are mapped to localized texts: 400 gives
                            // R.string.error_cuatroscientos, 500 gives R.string.error_quinientos,
                            // and any other, for example 401 or 404, gives
                            // R.string.error_distinto.
                            switch (response.code()){
                                case 400:
                                    mCallback.onFailure(mContext.getString(R.string.error_cuatroscientos),"");
                                    break;
                                case 500:
                                    mCallback.onFailure(mContext.getString(R.string.error_quinientos),"");
                                    break;
                                // The default case is last, so its missing break has no effect.
                                default:
                                    mCallback.onFailure(mContext.getString(R.string.error_distinto),"");

                            }

                        }
                    }

                    @Override
                    public void onError(String message) {
                        super.onError(message);
                        mCallback.onFailure(message, "");
                    }

                    @Override
                    public void onError(String message, int code) {
                        super.onError(message, code);
                        mCallback.onFailure(message,"");
                    }

                    @Override
                    public void onFailure(Call<UserSession> call, Throwable t) {
                        super.onFailure(call, t);
                        if (t instanceof IOException) {
                            mCallback.onFailure(mContext.getString(R.string.error_conexion_internet), "");
                        } else {
                            mCallback.onFailure(mContext.getString(R.string.algo_salio_mal_intentalo_nuevamente), "");
                        }

                    }
                });
    }

    /**
     * Reads the affiliate's settings for the cached affiliate id and country, with a fixed
     * application literal.
     */
    public void getUserConfigurationRepository(ApiRestHelper.GeneralResponseCallback<ResponseUserSetting>
                                                       mCallback) {
        mWebservice.getUserConfiguration(ConfigUtils.getLanguage(mContext), idAffiliate, country,
                "AFI").enqueue(new CallBackCustom<ResponseUserSetting>(mContext) {
            @Override
            public void onResponse(Call<ResponseUserSetting> call, Response<ResponseUserSetting> response) {
                super.onResponse(call, response);
                if (response.isSuccessful()) {
                    // The body's error flag is not checked: any non-null body is success, and the
                    // caller has to look at its contents.
                    if (response.body() != null) {
                        mCallback.onSuccess(response.body());
                    } else {
                        mCallback.onFailure(mContext.getString(R.string.intentalo_mas_tarde));
                    }
                }
            }

            @Override
            public void onError(String message) {
                super.onError(message);
                mCallback.onFailure(message);
            }

            @Override
            public void onFailure(Call<ResponseUserSetting> call, Throwable t) {
                super.onFailure(call, t);
                if (t instanceof IOException){
                    mCallback.onFailure(mContext.getString(R.string.error_conexion_internet));
                }else {
                    mCallback.onFailure(mContext.getString(R.string.algo_salio_mal_intentalo_nuevamente));
                }
            }
        });
    }

    /**
     * Stores the app language the affiliate chose. As in the getter, any non-null body counts as
     * success, and interpreting its contents is left to the caller.
     */
    public void setUserConfigurationRepository(String language,
                                                       ApiRestHelper.GeneralResponseCallback<ApiRestResponse>
                                                               mCallback) {
        // The first argument is the language of the request itself; the language parameter is the
        // value to store.
        mWebservice.setUserConfiguration(ConfigUtils.getLanguage(mContext), idAffiliate, country,
                "AFI", language).enqueue(new CallBackCustom<ApiRestResponse>(mContext) {
            @Override
            public void onResponse(Call<ApiRestResponse> call, Response<ApiRestResponse> response) {
                super.onResponse(call, response);
                if (response.isSuccessful()) {
                    // As in the getter, only a null body is turned into a failure here.
                    if (response.body() != null) {
                        mCallback.onSuccess(response.body());
                    } else {
                        mCallback.onFailure(mContext.getString(R.string.intentalo_mas_tarde));
                    }
                }
            }

            @Override
            public void onError(String message) {
                super.onError(message);
                mCallback.onFailure(message);
            }

            @Override
            public void onFailure(Call<ApiRestResponse> call, Throwable t) {
                super.onFailure(call, t);
                // Network failures again map to the connection text and all other throwables to
                // the generic retry text.
                if (t instanceof IOException) {
                    mCallback.onFailure(mContext.getString(R.string.error_conexion_internet));
                } else {
                    mCallback.onFailure(mContext.getString(R.string.algo_salio_mal_intentalo_nuevamente));
                }
            }
        });

    }
}
