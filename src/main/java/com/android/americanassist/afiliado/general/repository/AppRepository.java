package com.android.americanassist.afiliado.general.repository;

import android.content.Context;

import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.call.GetPhonesAndAccountsResponse;
import com.android.americanassist.afiliado.call.GetPhonesResponse;
import com.android.americanassist.afiliado.general.connection.CallBackCustom;
import com.android.americanassist.afiliado.general.connection.RetrofitManager;
import com.android.americanassist.afiliado.general.connection.Webservice;
import com.android.americanassist.afiliado.general.model.AppConfigurationResponse;
import com.android.americanassist.afiliado.general.model.DataPanicResponse;
import com.android.americanassist.afiliado.general.server.ApiRestHelper;
import com.android.americanassist.afiliado.general.utils.ConfigUtils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * App-wide data of the logged user: the call-center phones and the app configuration.
 */
public class AppRepository {
    private Context mContext;
    private Webservice mWebservice;

    public AppRepository(Context context) {
        mContext = context;
        // The server is chosen once, when the repository is built.
        mWebservice = new RetrofitManager().create(ConfigUtils.getTypeConfigurationsEnviroment(context, ConfigUtils.TYPE_URL_SERVER));
    }

    /**
     * The call-center phone of each of the affiliate's accounts, plus the emergency number.
     */
    public void getPhones(String country, String idAccount, ApiRestHelper.GetPhonesAndAccountsCallback callback) {
        mWebservice.getPhonesAndAccounts(ConfigUtils.getLanguage(mContext), country, idAccount)
                .enqueue(new CallBackCustom<GetPhonesAndAccountsResponse>(mContext) {
                    @Override
                    public void onResponse(Call<GetPhonesAndAccountsResponse> call, Response<GetPhonesAndAccountsResponse> response) {
                        super.onResponse(call, response);
                        if (response.isSuccessful()) {
                            if (response.body() == null) {
                                callback.onFailure(mContext.getString(R.string.intentalo_mas_tarde));
                            } else if (response.body().error) {
                                callback.onFailure(response.body().message);
                            } else {
                                callback.onSuccess(response.body());
                            }
                        }
                    }

                    @Override
                    public void onError(String message) {
                        super.onError(message);
                        callback.onFailure(message);
                    }

                    @Override
                    public void onError(String message, int code) {
                        super.onError(message, code);
                        callback.onFailure(message);
                    }

                    @Override
                    public void onFailure(Call<GetPhonesAndAccountsResponse> call, Throwable t) {
                        super.onFailure(call, t);
                        callback.onFailure(failureMessage(t));
                    }
                });
    }

    /**
     * The call-center phone of the account.
     */
    public void getOnlyPhones(String country, String idAccount, ApiRestHelper.GetPhonesCallback callback) {
        mWebservice.getPhones(ConfigUtils.getLanguage(mContext), country, idAccount)
                .enqueue(new CallBackCustom<GetPhonesResponse>(mContext) {
                    @Override
                    public void onResponse(Call<GetPhonesResponse> call, Response<GetPhonesResponse> response) {
                        super.onResponse(call, response);
                        if (response.isSuccessful()) {
                            if (response.body() == null) {
                                callback.onFailure(mContext.getString(R.string.intentalo_mas_tarde));
                            } else if (response.body().error) {
                                callback.onFailure(response.body().message);
                            } else {
                                callback.onSuccess(response.body());
                            }
                        }
                    }

                    @Override
                    public void onError(String message) {
                        super.onError(message);
                        callback.onFailure(message);
                    }

                    @Override
                    public void onError(String message, int code) {
                        super.onError(message, code);
                        callback.onFailure(message);
                    }

                    @Override
                    public void onFailure(Call<GetPhonesResponse> call, Throwable t) {
                        super.onFailure(call, t);
                        callback.onFailure(failureMessage(t));
                    }
                });
    }

    /**
     * Reads the app configuration for the user and stores it through ConfigUtils (the settings
     * rows and buttons shown, the user's name and photo, the entity labels and the Google key)
     * before the caller hears of it.
     */
    public void getConfigurationApp(String country, String affiliateId, String beneficiaryId, String accountId, ApiRestHelper.AppConfigurationCallback callback) {
        mWebservice.getConfigurationApp(ConfigUtils.getLanguage(mContext), country, affiliateId, beneficiaryId, accountId)
                .enqueue(new CallBackCustom<AppConfigurationResponse>(mContext) {
                    @Override
                    public void onResponse(Call<AppConfigurationResponse> call, Response<AppConfigurationResponse> response) {
                        super.onResponse(call, response);
                        if (response.isSuccessful()) {
                            AppConfigurationResponse configuration = response.body();
                            if (configuration == null) {
                                callback.onFailure(mContext.getString(R.string.intentalo_mas_tarde));
                            } else if (configuration.error) {
                                callback.onFailure(configuration.message);
                            } else {
                                ConfigUtils.setDisplayItemVehicles(mContext, configuration.itemVehicles);
                                ConfigUtils.setDisplayItemBeneficiaries(mContext, configuration.itemBeneficiaries);
                                ConfigUtils.setDisplayItemProfile(mContext, configuration.itemProfile);
                                ConfigUtils.setDisplayShoppingList(mContext, configuration.itemShoppingList);
                                ConfigUtils.setDisplayAddVehicle(mContext, configuration.addVehicle);
                                ConfigUtils.setDisplayButtonPanic(mContext, configuration.buttonPanic);
                                ConfigUtils.setDisplayNameUser(mContext, configuration.name);
                                ConfigUtils.setDisplayLastNameUser(mContext, configuration.lastName);
                                ConfigUtils.setDisplayPhotoUser(mContext, configuration.photo);
                                ConfigUtils.setEntityOne(mContext, configuration.entityOne);
                                ConfigUtils.setEntityTwo(mContext, configuration.entityTwo);
                                ConfigUtils.setActiveDistanceMatrixApiKey(mContext, configuration.distanceMatrixApiKey);
                                callback.onSuccess(configuration);
                            }
                        }
                    }

                    @Override
                    public void onError(String message) {
                        super.onError(message);
                        callback.onFailure(message);
                    }

                    @Override
                    public void onError(String message, int code) {
                        super.onError(message, code);
                        callback.onFailure(message);
                    }

                    @Override
                    public void onFailure(Call<AppConfigurationResponse> call, Throwable t) {
                        super.onFailure(call, t);
                        callback.onFailure(failureMessage(t));
                    }
                });
    }

    /**
     * The plan, service and program service that the panic button requests for the plan.
     */
    public void getConfigurationButtonPanic(String cveAffiliate, String country, String planId, ApiRestHelper.GeneralResponseCallback<DataPanicResponse> callback) {
        mWebservice.getConfigurationButtonPanic(ConfigUtils.getLanguage(mContext), cveAffiliate, country, planId)
                .enqueue(new CallBackCustom<DataPanicResponse>(mContext) {
                    @Override
                    public void onResponse(Call<DataPanicResponse> call, Response<DataPanicResponse> response) {
                        super.onResponse(call, response);
                        if (response.isSuccessful()) {
                            if (response.body() == null) {
                                callback.onFailure();
                            } else if (response.body().error) {
                                callback.onFailure(response.body().message);
                            } else {
                                callback.onSuccess(response.body());
                            }
                        }
                    }

                    @Override
                    public void onError(String message) {
                        super.onError(message);
                        callback.onFailure(message);
                    }

                    @Override
                    public void onError(String message, int code) {
                        super.onError(message, code);
                        callback.onFailure(message);
                    }

                    @Override
                    public void onFailure(Call<DataPanicResponse> call, Throwable t) {
                        super.onFailure(call, t);
                        callback.onFailure(failureMessage(t));
                    }
                });
    }

    private String failureMessage(Throwable t) {
        if (t instanceof IOException) {
            return mContext.getString(R.string.error_conexion_internet);
        }
        return mContext.getString(R.string.algo_salio_mal_intentalo_nuevamente);
    }
}
