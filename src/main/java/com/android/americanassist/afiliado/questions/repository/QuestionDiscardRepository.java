/*
 * Sends the discard-questionnaire answers, the cost query and the question-list request to the web
 * service, and turns each Retrofit reply into a call on the caller's callback. The constructor
 * builds the Webservice for the configured server and reads country, account id and auth token
 * once. Every later call of this instance therefore uses those values, even if the stored ones
 * change. Each request adds the current language and runs asynchronously through a CallBackCustom
 * subclass. In every override, the super method runs first and the result is then mapped to
 * onSuccess or onFailure.
 */
package com.android.americanassist.afiliado.questions.repository;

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
import com.android.americanassist.afiliado.questions.model.Question;
import com.android.americanassist.afiliado.questions.model.QuestionDiscardResponse;

import java.io.IOException;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

public class QuestionDiscardRepository {

    private Context mContext;

    private Webservice mWebservice;

    String token, mCountry, idAccount;

    public QuestionDiscardRepository(Context context) {

        mContext = context;

        // The server base is chosen by the "type_url_server" configuration entry.
        mWebservice = new RetrofitManager().create(
                ConfigUtils.getTypeConfigurationsEnviroment(mContext,
                        "type_url_server"));

        SharedPreferences prefs = mContext.getSharedPreferences("PamData",
                Context.MODE_PRIVATE);

        // Missing keys yield empty strings, and those are sent as they are to getQuestions and
        // sendCosts.
        mCountry = prefs.getString("country", "");
        idAccount = prefs.getString("idcuenta", "");
        token = UserUtils.getTokenAuth(mContext.getApplicationContext());
    }

    /**
     * Every part is passed to the service in the order received, with the language first. The
     * caller builds the RequestBody and MultipartBody.Part values. The second argument of every
     * onFailure here is an empty string.
     */
    public void sendAnswersQuestions(RequestBody subject
            , RequestBody name
            , RequestBody documentType
            , RequestBody document
            , RequestBody oneMobileCountryCode
            , RequestBody oneMobile
            , RequestBody typeTelephone
            , RequestBody twoTelephoneCountryCode
            , RequestBody twoTelephone
            , RequestBody entityOneType
            , RequestBody entityOneName
            , RequestBody entityOneTelephoneCountryCode
            , RequestBody dateDiscardOne
            , RequestBody amountOne
            , RequestBody entityTwoType
            , RequestBody entityTwoName
            , RequestBody entityTwoTelephoneCountryCode
            , RequestBody dateDiscardTwo
            , RequestBody amountTwo
            , List<MultipartBody.Part> files
            , RequestBody reasonOneDiscard
            , RequestBody reasonTwoDiscard
            , RequestBody otherReason
            , RequestBody propertyType
            , RequestBody characteristicsProperty
            , final ApiRestHelper.DiscardQuestionCallback callback){

        // The language is read at each call, unlike country, account id and token.
        String language = ConfigUtils.getLanguage(mContext);

        mWebservice.sendAnswersQuestionsDiscard(language
                , subject
                , name
                , documentType
                , document
                , oneMobileCountryCode
                , oneMobile
                , typeTelephone
                , twoTelephoneCountryCode
                , twoTelephone
                , entityOneType
                , entityOneName
                , entityOneTelephoneCountryCode
                , dateDiscardOne
                , amountOne
                , entityTwoType
                , entityTwoName
                , entityTwoTelephoneCountryCode
                , dateDiscardTwo
                , amountTwo
                , files
                , reasonOneDiscard
                , reasonTwoDiscard
                , otherReason
                , propertyType
                , characteristicsProperty
        ).enqueue(new CallBackCustom<QuestionDiscardResponse>(mContext) {

            @Override
            public void onResponse(Call<QuestionDiscardResponse> call, Response<QuestionDiscardResponse> response) {

                super.onResponse(call, response);

                // Only a 2xx reply reaches the callback from here. For other codes, this override
                // calls nothing beyond super.
                if (response.isSuccessful()){

                    // The body's error flag decides the outcome even on a 2xx reply. When it is
                    // set, the body's message becomes the failure text.
                    if(!response.body().error){

                        callback.onSuccess(response.body());

                    } else{

                        callback.onFailure(response.body().message,"");

                    }

                }
            }

            @Override
            public void onError(String message) {
                super.onError(message);
                callback.onFailure(message,"");
            }

            @Override
            public void onFailure(Call<QuestionDiscardResponse> call, Throwable t) {

                super.onFailure(call, t);

                // Every transport failure maps to the same questionnaire error text, whatever the
                // Throwable.
                callback.onFailure(mContext.getString(R.string.error_preguntas),"");
            }

        });

    }

    /**
     * Queries the cost for a category and detail in the stored country. On success the caller
     * receives only the body's message string, not the whole Detail.
     */
    public void sendCosts(String categoryAssistance, int detailAssistance
            , final ApiRestHelper.GeneralCallback generalCallback) {

        String language = ConfigUtils.getLanguage(mContext);

        mWebservice.sendCostQuestions(language, mCountry, categoryAssistance, detailAssistance
        ).enqueue(new CallBackCustom<Detail>(mContext) {
            @Override
            public void onResponse(Call<Detail> call, Response<Detail> response) {
                super.onResponse(call, response);
                // A non-2xx reply has no body; super has reported it through onError.
                if (!response.isSuccessful()) return;

                if (!response.body().error) {

                    generalCallback.onSuccess(response.body().message);

                } else {

                    generalCallback.onFailure(response.body().message);

                }
            }

            @Override
            public void onError(String message) {
                super.onError(message);
                generalCallback.onFailure(message);
            }

            // Both onError overloads forward only the message and drop the numeric code.
            @Override
            public void onError(String message, int code) {
                super.onError(message, code);
                generalCallback.onFailure(message);
            }

            @Override
            public void onFailure(Call<Detail> call, Throwable t) {
                super.onFailure(call, t);

                // An IOException, such as no connection or a timeout, gets the connectivity text.
                // Any other Throwable, such as a body that fails to convert, gets the generic
                // retry text.
                if (t instanceof IOException) {
                    generalCallback
                            .onFailure(mContext.getString(R.string.error_conexion_internet));
                } else {

                    generalCallback
                            .onFailure(mContext.getString(R.string.algo_salio_mal_intentalo_nuevamente));
                }
            }
        });
    }

    /**
     * Fetches the questions for an assistance type using the stored account id, token and country.
     * Where a code is known, the second onFailure argument carries it as a string.
     */
    public void connectWithTheWebserviceToGetQuestions(String assistanceType
            , final ApiRestHelper.GetTheQuestionCallback theQuestionCallback) {

        String language = ConfigUtils.getLanguage(mContext);

        mWebservice.getQuestions(language, assistanceType, idAccount, token, mCountry).enqueue(
                new CallBackCustom<List<Question>>(mContext) {

                    @Override
                    public void onResponse(Call<List<Question>> call, Response<List<Question>> response) {

                        super.onResponse(call, response);

                        if (response.isSuccessful()) {

                            switch (response.code()) {

                                // A 200 delivers the parsed list. A 206 is reported as a failure
                                // with an empty message and code, so the caller gets no text. Any
                                // other 2xx code calls no callback here.
                                case 200:

                                    theQuestionCallback.onSuccess(response.body());

                                    break;

                                case 206:

                                    theQuestionCallback.onFailure("", "");

                                    break;
                            }
                        } else {

                            // ErrorUtils reads the error body into a message and a numeric code.
                            // For 400, 412 and 503 the code is appended to an empty string, so 12
                            // becomes "12". Other non-2xx codes call no callback here.
                            ErrorUtils.ApiError error = ErrorUtils.
                                    parseError(mContext, response);

                            switch (response.code()) {

                                case 400:

                                    theQuestionCallback.onFailure(error.getMessage(), error.
                                            getErrorCode() + "");

                                    break;

                                case 412:

                                    theQuestionCallback.onFailure(error.getMessage(), error.
                                            getErrorCode() + "");

                                    break;

                                case 503:

                                    theQuestionCallback.onFailure(error.getMessage(), error.
                                            getErrorCode() + "");

                                    break;
                            }
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {

                        super.onError(errorMessage);

                        theQuestionCallback.onFailure(errorMessage, "");
                    }

                    @Override
                    public void onError(String errorMessage, int code) {

                        super.onError(errorMessage, code);

                        // A 403 is passed to super but not forwarded to the caller. Any other code
                        // reaches the caller as text, so 500 becomes "500".
                        if (code != 403) {

                            theQuestionCallback.onFailure(errorMessage, code + "");
                        }
                    }

                    @Override
                    public void onFailure(Call<List<Question>> call, Throwable t) {

                        super.onFailure(call, t);

                        // Same split as in sendCosts: the connectivity text for an IOException and
                        // the generic retry text otherwise.
                        if (t instanceof IOException) {

                            theQuestionCallback.onFailure(
                                    mContext.getString(R.string.error_conexion_internet),
                                    "");

                        } else {

                            theQuestionCallback.onFailure(
                                    mContext.getString(
                                            R.string.algo_salio_mal_intentalo_nuevamente), "");
                        }
                    }

                });
    }
}
