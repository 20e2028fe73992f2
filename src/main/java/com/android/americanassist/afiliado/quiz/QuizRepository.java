/*
 * Fetches quiz questions and submits quiz answers over the shared Webservice, turning each
 * asynchronous reply into one success or failure call on the caller's callback. The constructor
 * builds the service from the environment setting read under "type_url_server" and reads the
 * stored country once. Both methods then send that country and the current language with every
 * request. Each CallBackCustom override first runs the superclass handler, then maps the outcome:
 * a body without its error flag goes to onSuccess, and a flagged body, an empty body, a network
 * fault or any other throwable goes to onFailure with a message.
 */
package com.android.americanassist.afiliado.quiz;

import android.content.Context;

import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.general.connection.CallBackCustom;
import com.android.americanassist.afiliado.general.connection.RetrofitManager;
import com.android.americanassist.afiliado.general.connection.Webservice;
import com.android.americanassist.afiliado.general.server.ApiRestHelper;
import com.android.americanassist.afiliado.general.utils.ConfigUtils;
import com.android.americanassist.afiliado.quiz.model.AnswersQuizResponse;
import com.android.americanassist.afiliado.quiz.model.GetQuestionsQuizResponse;

import java.io.IOException;

import retrofit2.Call;

public class QuizRepository {

    private Context mContext;
    private Webservice mWebservice;
    /**
     * Country read from the "PamData" preferences at construction, or null when none was stored;
     * later changes to that preference are not seen by this instance.
     */
    String mCountry;

    public QuizRepository(Context context) {
        this.mContext = context;
        mWebservice = new RetrofitManager().create(ConfigUtils.getTypeConfigurationsEnviroment(mContext, "type_url_server"));
        mCountry = mContext.getSharedPreferences("PamData", Context.MODE_PRIVATE).getString("country", null);
    }

    public void getQuestions(final ApiRestHelper.QuizQuestionsCallback quizQuestionsCallback) {
        // The language is looked up on each call, unlike the country, so a language switch applies
        // to the next request.
        Call<GetQuestionsQuizResponse> call = mWebservice.getQuestionsQuiz(ConfigUtils.getLanguage(mContext), mCountry);
        call.enqueue(new CallBackCustom<GetQuestionsQuizResponse>(mContext) {
            @Override
            public void onResponse(Call<GetQuestionsQuizResponse> call, retrofit2.Response<GetQuestionsQuizResponse> response) {
                super.onResponse(call, response);
                // Only 2xx replies reach a callback from this override; for other status codes it
                // calls neither onSuccess nor onFailure.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // A 200 reply such as {"error":true,"mensaje":"X"} goes to onFailure("X"),
                        // so the server's flag, not the HTTP status, decides the outcome.
                        if(response.body().error) {
                            quizQuestionsCallback.onFailure(response.body().message);
                        } else {
                            quizQuestionsCallback.onSuccess(response.body());
                        }
                    } else {
                        quizQuestionsCallback.onFailure(mContext.getString(R.string.intentalo_mas_tarde));
                    }
                }
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                quizQuestionsCallback.onFailure(msg);
            }

            @Override
            public void onFailure(Call<GetQuestionsQuizResponse> call, Throwable t) {
                super.onFailure(call, t);
                // IOException covers network-level faults such as no connection or a timeout,
                // reported with the connection message; any other throwable gets the generic retry
                // message.
                if (t instanceof IOException) {
                    quizQuestionsCallback.onFailure(mContext.getString(R.string.error_conexion_internet));
                } else {
                    quizQuestionsCallback.onFailure(mContext.getString(R.string.algo_salio_mal_intentalo_nuevamente));
                }
            }
        });
    }

    public void sendAnswersQuiz(String answers, String userId, final ApiRestHelper.QuizAnswersCallback quizAnswersCallback) {
        // The answers arrive already encoded as one string and the user id is passed through as
        // given; the argument order must match sendQuiz, since all are Strings and a swap would
        // still compile.
        Call<AnswersQuizResponse> call = mWebservice.sendQuiz(ConfigUtils.getLanguage(mContext), answers, mCountry, userId);
        call.enqueue(new CallBackCustom<AnswersQuizResponse>(mContext) {
            @Override
            public void onResponse(Call<AnswersQuizResponse> call, retrofit2.Response<AnswersQuizResponse> response) {
                super.onResponse(call, response);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().error) {
                            quizAnswersCallback.onFailure(response.body().message);
                        } else {
                            quizAnswersCallback.onSuccess(response.body());
                        }
                    } else {
                        quizAnswersCallback.onFailure(mContext.getString(R.string.intentalo_mas_tarde));
                    }
                }
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                quizAnswersCallback.onFailure(msg);
            }

            @Override
            public void onFailure(Call<AnswersQuizResponse> call, Throwable t) {
                super.onFailure(call, t);
                if (t instanceof IOException) {
                    quizAnswersCallback.onFailure(mContext.getString(R.string.error_conexion_internet));
                } else {
                    quizAnswersCallback.onFailure(mContext.getString(R.string.algo_salio_mal_intentalo_nuevamente));
                }
            }
        });
    }
}
