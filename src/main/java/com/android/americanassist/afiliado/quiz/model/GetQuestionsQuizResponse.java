/*
 * Gson maps the error flag, the message and the question list, and a reply without the preguntas
 * key leaves questionQuizList null.
 */
package com.android.americanassist.afiliado.quiz.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the survey questions reply.
 */
public class GetQuestionsQuizResponse {
    @SerializedName("error")
    @Expose
    public boolean error;
    @SerializedName("mensaje")
    @Expose
    public String message;
    @SerializedName("preguntas")
    @Expose
    public List<QuestionQuiz> questionQuizList;
}
