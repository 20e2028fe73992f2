/*
 * Fetches one page of the affiliate's assistance history from the web service and reports it
 * through an AssistanceHistoryCallback. The constructor reads the country, client key and
 * beneficiary id from the PamData preferences once. Every later request sends those values
 * together with the language, plus the account id and page offset given by the caller.
 */
package com.android.americanassist.afiliado.history;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.general.connection.CallBackCustom;
import com.android.americanassist.afiliado.general.connection.RetrofitManager;
import com.android.americanassist.afiliado.general.connection.Webservice;
import com.android.americanassist.afiliado.general.server.ApiRestHelper;
import com.android.americanassist.afiliado.general.utils.ConfigUtils;
import com.android.americanassist.afiliado.history.model.AssistanceHistoryResponse;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

class ServiceHistoryRepository {

	private Webservice mWebservice;
	private Context mContext;

	private String mCveAffiliate;
	private String mCountry;
	private String mIdBeneficiary;
	private String idAffiliate;

	ServiceHistoryRepository(Context context) {
		mContext = context;

		RetrofitManager mRetrofitManager = new RetrofitManager();
		mWebservice = mRetrofitManager.create(ConfigUtils.getTypeConfigurationsEnviroment(context, "type_url_server"));

		// These preferences are read only here, so a change made after construction is not seen
		// until a new repository is created.
		SharedPreferences pref = mContext.getSharedPreferences("PamData", Context.MODE_PRIVATE); // 0 - for private mode
		mCountry = pref.getString("country", null);
		idAffiliate = pref.getString("idafiliado", null);
		mCveAffiliate = pref.getString("cliente", null);
		mIdBeneficiary = pref.getString("idBeneficiary", "0");
	}

	/**
	 * Se encarga de obtener el listado de los servicios
	 * @param idCuenta principal
	 * @param paginador para saber que listado se saca
	 * @param requestListListener para la respuesta del servidor
	 */
	void getListAssistanceHistory(String idCuenta, String paginador, ApiRestHelper.AssistanceHistoryCallback requestListListener) {

		Call<AssistanceHistoryResponse> call = mWebservice.toListServices(ConfigUtils.getLanguage(mContext), mCountry,
		                                                                  mCveAffiliate, idCuenta, paginador, mIdBeneficiary);

		call.enqueue(new CallBackCustom<AssistanceHistoryResponse>(mContext) {
			@Override
			public void onResponse(Call<AssistanceHistoryResponse> call, Response<AssistanceHistoryResponse> response) {
				// The base class handler runs before the listener is notified.
				super.onResponse(call, response);

				// Only a 2xx response is handled in this branch. A body flagged as an error and a
				// missing body are both sent to onFailure, so the caller has a single failure
				// path.
				if (response.isSuccessful()) {
					if (response.body() != null) {
						AssistanceHistoryResponse result = response.body();
						if (result.error) {
							requestListListener.onFailure(response.body().message);
						} else {
							requestListListener.onSuccess(response.body());
						}
					} else {
						requestListListener.onFailure(mContext.getString(R.string.intentalo_mas_tarde));
					}
				}
			}

			@Override
			public void onError(String body) {
				super.onError(body);

				requestListListener.onFailure(body);
			}

			@Override
			public void onFailure(Call<AssistanceHistoryResponse> call, Throwable t) {
				super.onFailure(call, t);

				// An IOException means the request could not complete over the network, so the
				// caller gets the connection message. Any other throwable gets the generic retry
				// message.
				if (t instanceof IOException) {
					requestListListener.onFailure(mContext.getString(R.string.error_conexion_internet));
				} else {
					requestListListener.onFailure(mContext.getString(R.string.algo_salio_mal_intentalo_nuevamente));
				}
			}
		});
	}
}
