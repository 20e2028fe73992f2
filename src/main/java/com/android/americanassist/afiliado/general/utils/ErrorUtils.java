/*
 * Turns the error body of a failed Retrofit response into an ApiError that holds a code, an
 * endpoint and a message. It uses the response converter of a Retrofit instance built for the
 * configured server URL.
 */
package com.android.americanassist.afiliado.general.utils;

import android.content.Context;

import com.android.americanassist.afiliado.general.connection.RetrofitManager;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Response;

public class ErrorUtils {

    public static final int EQUALS_TIME = 15;

    public static class ApiError {

        int errorCode;

        String endPoint;

        public String message = "";

        public int getErrorCode() {
		    return errorCode;
	    }

	    public String getEndPoint() {
		    return endPoint;
	    }

	    public String getMessage() {
		    return message;
	    }
    }

    /**
     * Builds a new Retrofit instance on every call. If conversion throws IOException, an empty
     * ApiError is returned, with code 0, a null endpoint and an empty message.
     */
    public static ApiError parseError(Context context, Response<?> response) {
	    Converter<ResponseBody, ApiError> converter =
			    new RetrofitManager().retrofit(ConfigUtils.getTypeConfigurationsEnviroment(context,
					    ConfigUtils.TYPE_URL_SERVER)).
					    responseBodyConverter(ApiError.class, new Annotation[0]);
        ApiError error;
        try {
            error = converter.convert(response.errorBody());
        } catch (IOException e) {
            return new ApiError();
        }
        return error;
    }
}
