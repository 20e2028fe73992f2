package com.android.americanassist.afiliado.general.connection;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client for a base URL. Every repository makes its own instance, so the base
 * URL is the one in force when the repository is built. Answers are handed to the callbacks on
 * the main thread, as the screens they update expect.
 */
public class RetrofitManager {

    private static final int TIMEOUT_SECONDS = 60;

    public Webservice create(String baseUrl) {
        return retrofit(baseUrl).create(Webservice.class);
    }

    /**
     * The Gson converter is lenient, so replies that are not strict JSON still reach the models.
     */
    public Retrofit retrofit(String baseUrl) {
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
    }
}
