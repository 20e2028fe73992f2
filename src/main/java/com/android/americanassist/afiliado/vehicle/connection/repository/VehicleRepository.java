/*
 * Wraps the remote vehicle endpoints: listing and adding vehicles, reading one vehicle, car brands
 * and models, car information, accounts, the registration form and vehicle-type validation. The
 * constructor loads the affiliate's stored data, the auth token and the service client once, and
 * every request method reads that shared state. Each method builds a Retrofit call with the device
 * language, enqueues it asynchronously through CallBackCustom, and turns the outcome into one call
 * on the caller's callback: the body on success, or a server message or localized string on
 * failure. Requests that read the country field use whatever setCountryFromRegister last stored,
 * so that setter must run before them.
 */
package com.android.americanassist.afiliado.vehicle.connection.repository;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.assistance.account.AccountsResponse;
import com.android.americanassist.afiliado.beneficiary.detail.model.Detail;
import com.android.americanassist.afiliado.general.connection.CallBackCustom;
import com.android.americanassist.afiliado.general.connection.RetrofitManager;
import com.android.americanassist.afiliado.general.connection.Webservice;
import com.android.americanassist.afiliado.general.server.ApiRestHelper;
import com.android.americanassist.afiliado.general.utils.ConfigUtils;
import com.android.americanassist.afiliado.general.utils.UserUtils;
import com.android.americanassist.afiliado.vehicle.model.BrandsVehicleResponse;
import com.android.americanassist.afiliado.vehicle.model.CarInformationResponse;
import com.android.americanassist.afiliado.vehicle.model.GetInfoVehicleResponse;
import com.android.americanassist.afiliado.vehicle.model.GetVehiclesResponse;
import com.android.americanassist.afiliado.vehicle.model.ModelsVehicleResponse;
import com.android.americanassist.afiliado.vehicle.registervehicleused.model.VehicleRegister;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class VehicleRepository {

    /**
     * Used to read the language, resolve string resources, open shared preferences and build each
     * CallBackCustom.
     */
    private Context mContext;
    private Webservice mWebservice;
    private String idAffiliate;
    /**
     * Loaded from the "cliente" preference key; only getInformationCar sends it.
     */
    private String cveAffiliate;
    /**
     * Captured once at construction, so a token refreshed later is not seen by this instance; sent
     * by getInformationCar and getValidateDataTypeVehicle.
     */
    private String token;
    /**
     * Loaded from preferences and null when the key is absent; every request that has no country
     * parameter of its own sends this value.
     */
    private String country;

    /**
     * Preferences are read only here, so values saved after construction need a new instance or
     * the setter below.
     */
    public VehicleRepository(Context mContext) {
        this.mContext = mContext;
        // The server environment is picked from the "type_url_server" configuration entry before
        // any request is built.
        mWebservice = new RetrofitManager().create(ConfigUtils.getTypeConfigurationsEnviroment(mContext, "type_url_server"));
        SharedPreferences dataAffiliate = this.mContext.getSharedPreferences("PamData", Context.MODE_PRIVATE);
        idAffiliate = dataAffiliate.getString("idafiliado", null);
        cveAffiliate = dataAffiliate.getString("cliente", null);
        country = dataAffiliate.getString("country", null);
        token = UserUtils.getTokenAuth(mContext);
    }

    /**
     * Changes only this instance's field and writes nothing back to preferences. addVehicleNew and
     * getVehicleSee take their own country parameter, which shadows the field, so this value does
     * not reach them.
     */
    public void setCountryFromRegister(String pais) {
        this.country = pais;
    }

    /**
     * Uses the affiliate id passed in, not the one loaded by the constructor.
     */
    public void getRegisteredVehicles(String affiliateId, int numberPage, String programServiceId, ApiRestHelper.GetVehiclesCallback getVehiclesCallback) {
        // Sends the page number and program service id as given, with the field country.
        Call<GetVehiclesResponse> getVehicles = mWebservice.getVehicles(ConfigUtils.getLanguage(mContext), country,  affiliateId, numberPage, programServiceId);

        getVehicles.enqueue(new CallBackCustom<GetVehiclesResponse>(mContext) {
            @Override
            public void onResponse(Call<GetVehiclesResponse> call, Response<GetVehiclesResponse> response) {
                // The base class sees the response before the caller is notified.
                super.onResponse(call, response);
                // Only the body is checked, not the HTTP status, so any response without a body
                // ends in the intentalo_mas_tarde branch.
                if (response.body() != null) {
                    // When the server sets its error flag, a present error body is parsed as JSON
                    // and its "mensaje" value is used, falling back to error_desconocido; with no
                    // error body the body's own message is sent.
                    if (response.body().error) {
                        JSONObject json;
                        try {
                            if (response.errorBody() != null){
                                json = new JSONObject(response.errorBody().toString());
                                String errorMessage = json.has("mensaje") ? json.getString("mensaje") : mContext.getString(R.string.error_desconocido);
                                getVehiclesCallback.onFailure(errorMessage);
                            } else {
                                getVehiclesCallback.onFailure(response.body().message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        getVehiclesCallback.onSuccess(response.body());
                    }
                } else {
                    getVehiclesCallback.onFailure(mContext.getString(R.string.intentalo_mas_tarde));
                }
            }

            @Override
            public void onError(String message) {
                super.onError(message);
                // Messages raised by the base class are passed to the caller unchanged.
                getVehiclesCallback.onFailure(message);
            }

            @Override
            public void onFailure(Call<GetVehiclesResponse> call, Throwable error) {
                super.onFailure(call, error);
                // IOException covers network-level failures such as no connection, which get the
                // internet-connection string; any other throwable gets the generic retry string.
                if (error instanceof IOException) {
                    getVehiclesCallback.onFailure(mContext.getString(R.string.error_conexion_internet));
                } else {
                    getVehiclesCallback.onFailure(mContext.getString(R.string.algo_salio_mal_intentalo_nuevamente));
                }
            }
        });
    }

    public void addVehicleNew(String affiliateId, String country, String vehicles, ApiRestHelper.GeneralCallback generalCallback) {
        // The country is passed before the affiliate id, which is the reverse of this method's own
        // parameter order. Swapping them changes which value goes in which argument slot.
        Call<Detail> addVehicle = mWebservice.addVehicleNew(ConfigUtils.getLanguage(mContext), country, affiliateId, vehicles, 1);

        // Success reports the body's message string rather than the whole Detail object.
        addVehicle.enqueue(new CallBackCustom<Detail>(mContext) {
            @Override
            public void onResponse(Call<Detail> call, Response<Detail> response) {
                super.onResponse(call, response);
                // A non-2xx status maps to error_conexion_vehiculos_beneficiarios rather than the
                // generic retry text used elsewhere.
                if (response.isSuccessful()) {
                    if (response.body().error) {
                        JSONObject json;
                        try {
                            if (response.errorBody() != null) {
                                // string() reads the error stream and can throw IOException, which
                                // the second catch handles; both catches only print, leaving the
                                // caller without a callback.
                                json = new JSONObject(response.errorBody().string());
                                String errorMessage = json.has("mensaje") ? json.getString("mensaje") : mContext.getString(R.string.error_desconocido);
                                generalCallback.onFailure(errorMessage);
                            } else {
                                generalCallback.onFailure(response.body().message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // For example, a 2xx response whose error flag is false passes its message
                        // text straight to onSuccess.
                        generalCallback.onSuccess(response.body().message);
                    }
                } else {
                    generalCallback.onFailure(mContext.getString(R.string.error_conexion_vehiculos_beneficiarios));
                }
            }

            @Override
            public void onError(String message) {
                super.onError(message);
            }

            @Override
            public void onFailure(Call<Detail> call, Throwable error) {
                super.onFailure(call, error);
                // Same split as above: network IOException versus any other failure.
                if (error instanceof IOException) {
                    generalCallback.onFailure(mContext.getString(R.string.error_conexion_internet));
                } else {
                    generalCallback.onFailure(mContext.getString(R.string.algo_salio_mal_intentalo_nuevamente));
                }
            }
        });
    }

    /**
     * affiliateId and country come from the caller, so this works for an affiliate other than the
     * stored one.
     */
    public void getVehicleSee(String affiliateId, String country, ApiRestHelper.GetVehicleCallback getVehicleCallback) {

        // Uses the country passed in, not the field.
        Call<GetInfoVehicleResponse> getVehicle = mWebservice.getVehiclesSee(ConfigUtils.getLanguage(mContext), country, affiliateId);

        getVehicle.enqueue(new CallBackCustom<GetInfoVehicleResponse>(mContext) {
            @Override
            public void onResponse(Call<GetInfoVehicleResponse> call, Response<GetInfoVehicleResponse> response) {
                super.onResponse(call, response);
                // Only 2xx responses are handled here; other statuses match no branch in this
                // method.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().error) {
                            // A body flagged as an error forwards the server's message.
                            getVehicleCallback.onFailure(response.body().message);
                        } else {
                            getVehicleCallback.onSuccess(response.body());
                        }
                    } else {
                        getVehicleCallback.onFailure(mContext.getString(R.string.intentalo_mas_tarde));
                    }
                }
            }

            @Override
            public void onError(String message) {
                super.onError(message);
                // Messages raised by the base class are forwarded as they are.
                getVehicleCallback.onFailure(message);
            }

            @Override
            public void onFailure(Call<GetInfoVehicleResponse> call, Throwable error) {
                super.onFailure(call, error);
                // Network failures get the internet-connection string; everything else gets the
                // generic retry text.
                if (error instanceof IOException) {
                    getVehicleCallback.onFailure(mContext.getString(R.string.error_conexion_internet));
                } else {
                    getVehicleCallback.onFailure(mContext.getString(R.string.algo_salio_mal_intentalo_nuevamente));
                }
            }
        });
    }

    public void getModelsVehicle(String brandName, ApiRestHelper.GetModelsVehicleCallback getModelsVehicleCallback) {

        // The models request is scoped by both country and brand name.
        Call<ModelsVehicleResponse> modelsVehicleResponseCall = mWebservice.getModelsVehicle(ConfigUtils.getLanguage(mContext), country, brandName);

        modelsVehicleResponseCall.enqueue(new CallBackCustom<ModelsVehicleResponse>(mContext) {
            @Override
            public void onResponse(Call<ModelsVehicleResponse> call, Response<ModelsVehicleResponse> response) {
                super.onResponse(call, response);
                // Same 2xx, body and error-flag order as getVehicleSee; a non-2xx status matches
                // no branch here.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().error) {
                            getModelsVehicleCallback.onFailure(response.body().message);
                        } else {
                            getModelsVehicleCallback.onSuccess(response.body());
                        }
                    } else {
                        getModelsVehicleCallback.onFailure(mContext.getString(R.string.intentalo_mas_tarde));
                    }
                }
            }

            @Override
            public void onError(String message) {
                super.onError(message);
                // Base-class messages are forwarded unchanged.
                getModelsVehicleCallback.onFailure(message);

            }

            @Override
            public void onFailure(Call<ModelsVehicleResponse> call, Throwable error) {
                super.onFailure(call, error);
                // IOException maps to the connection string, other throwables to the generic retry
                // text.
                if (error instanceof IOException) {
                    getModelsVehicleCallback.onFailure(mContext.getString(R.string.error_conexion_internet));
                } else {
                    getModelsVehicleCallback.onFailure(mContext.getString(R.string.algo_salio_mal_intentalo_nuevamente));
                }
            }
        });
    }

    /**
     * Brands depend only on language and the current country, so a country set through
     * setCountryFromRegister changes the list returned.
     */
    public void getBrandsVehicle(ApiRestHelper.GetBrandsVehicleCallback getBrandsVehicleCallback) {

        Call<BrandsVehicleResponse> brandsVehicleResponseCall = mWebservice.getBrandVehicle(ConfigUtils.getLanguage(mContext), country);

        brandsVehicleResponseCall.enqueue(new CallBackCustom<BrandsVehicleResponse>(mContext) {
            @Override
            public void onResponse(Call<BrandsVehicleResponse> call, Response<BrandsVehicleResponse> response) {
                super.onResponse(call, response);
                // Responses are handled only on a 2xx status, then by body presence and the body's
                // error flag.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().error) {
                            getBrandsVehicleCallback.onFailure(response.body().message);
                        } else {
                            getBrandsVehicleCallback.onSuccess(response.body());
                        }
                    } else {
                        getBrandsVehicleCallback.onFailure(mContext.getString(R.string.intentalo_mas_tarde));
                    }
                }
            }

            @Override
            public void onError(String message) {
                super.onError(message);
                // Base-class messages are forwarded unchanged.
                getBrandsVehicleCallback.onFailure(message);
            }

            @Override
            public void onFailure(Call<BrandsVehicleResponse> call, Throwable error) {
                super.onFailure(call, error);
                // Network failures and other failures get separate localized messages.
                if (error instanceof IOException) {
                    getBrandsVehicleCallback.onFailure(mContext.getString(R.string.error_conexion_internet));
                } else {
                    getBrandsVehicleCallback.onFailure(mContext.getString(R.string.algo_salio_mal_intentalo_nuevamente));
                }
            }
        });
    }

    /**
     * Sends the stored client key and token, so both must exist in preferences and the token store
     * when the repository is built.
     */
    public void getInformationCar(ApiRestHelper.CarInformationCallback vehicleCallback) {
        // The request carries the language, the country field, the client key and the captured
        // token.
        Call<CarInformationResponse> responseCall = mWebservice.carInformationEndPoint(ConfigUtils.getLanguage(mContext), country, cveAffiliate, token);

        responseCall.enqueue(new CallBackCustom<CarInformationResponse>(mContext) {
            // super.onResponse is not called here, so the base class does not see these responses;
            // the body's error flag is not read either, and any non-null 2xx body counts as
            // success.
            @Override
            public void onResponse(Call<CarInformationResponse> call, Response<CarInformationResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        vehicleCallback.onSuccess(response.body());
                    } else {
                        vehicleCallback.onFailure(mContext.getString(R.string.intentalo_mas_tarde));
                    }
                } else {
                    // A non-2xx status and an empty body both report intentalo_mas_tarde.
                    vehicleCallback.onFailure(mContext.getString(R.string.intentalo_mas_tarde));
                }
            }

            @Override
            public void onFailure(Call<CarInformationResponse> call, Throwable error) {
                // Every transport failure reports an empty message, with no split between network
                // and other errors, and onError is not overridden here.
                vehicleCallback.onFailure("");
            }
        });
    }

    /**
     * The accounts the affiliate's vehicles can belong to. The affiliate id is passed in, since
     * during sign-up it is not yet stored.
     */
    public void getAccounts(String affiliateId, ApiRestHelper.AccountsListCallback accountsListCallback) {
        // The call is enqueued at once, with no local Call variable.
        mWebservice.getAccounts(ConfigUtils.getLanguage(mContext), country, affiliateId).enqueue(new CallBackCustom<AccountsResponse>(mContext) {
            @Override
            public void onResponse(Call<AccountsResponse> call, Response<AccountsResponse> response) {
                super.onResponse(call, response);
                // A non-2xx status or an empty body matches no branch, so the caller gets no
                // callback from onResponse in that case.
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().error) {
                        accountsListCallback.onFailure(response.body().message);
                    } else {
                        accountsListCallback.onSuccess(response.body());
                    }
                }
            }

            @Override
            public void onError(String message) {
                super.onError(message);
                // Base-class messages are forwarded unchanged.
                accountsListCallback.onFailure(message);
            }

            @Override
            public void onFailure(Call<AccountsResponse> call, Throwable error) {
                super.onFailure(call, error);
                // Every transport failure, network or not, reports the internet-connection string.
                accountsListCallback.onFailure(mContext.getString(R.string.error_conexion_internet));
            }
        });
    }

    /**
     * Fetches the registration form data for the current language and country field only.
     */
    public void getDataVehicleForm(ApiRestHelper.GeneralResponseCallback<VehicleRegister> mCallback) {
        Call<VehicleRegister> response = mWebservice.getDataFormRegister(ConfigUtils.getLanguage(mContext), country);
        response.enqueue(new CallBackCustom<VehicleRegister>(mContext) {
            @Override
            public void onResponse(Call<VehicleRegister> call, Response<VehicleRegister> response) {
                // A non-2xx status or an empty body reports the HTTP reason phrase from
                // response.message() rather than a localized string.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        mCallback.onSuccess(response.body());
                    } else {
                        mCallback.onFailure(response.message());
                    }
                } else {
                    mCallback.onFailure(response.message());
                }
            }

            @Override
            public void onFailure(Call<VehicleRegister> call, Throwable t) {
                // The no-argument onFailure overload is used, so the caller supplies its own
                // message.
                mCallback.onFailure();
            }
        });
    }

    public void getValidateDataTypeVehicle(String programServiceId, String typeVehicleId, ApiRestHelper.GeneralResponseCallback<VehicleRegister> mCallback) {

        // Uses the token captured by the constructor, together with the program service, the vehicle
        // type and the current country.
        Call<VehicleRegister> vehicleResponse = mWebservice.getValidateTypeVehicle(ConfigUtils.getLanguage(mContext), programServiceId, typeVehicleId, country, token);
        vehicleResponse.enqueue(new CallBackCustom<VehicleRegister>(mContext) {
            @Override
            public void onResponse(Call<VehicleRegister> call, Response<VehicleRegister> response) {
                // Same handling as getDataVehicleForm: the body on success, otherwise the HTTP
                // reason phrase.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        mCallback.onSuccess(response.body());
                    } else {
                        mCallback.onFailure(response.message());
                    }
                } else {
                    mCallback.onFailure(response.message());
                }
            }

            @Override
            public void onError(String message) {
                super.onError(message);
                // Unlike getDataVehicleForm, base-class messages reach the caller here.
                mCallback.onFailure(message);
            }

            @Override
            public void onFailure(Call<VehicleRegister> call, Throwable error) {
                // Transport failures use the no-argument overload and carry no detail.
                mCallback.onFailure();
            }
        });

    }
}
