/*
 * Holds the server's reply to submitted quiz answers, mapped by Gson from the keys error, mensaje
 * and idasistencia; QuizRepository treats error true as a failure and reports message, and
 * toString prints all three fields.
 */
package com.android.americanassist.afiliado.quiz.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AnswersQuizResponse {
    @SerializedName("error")
    @Expose
    public boolean error;
    @SerializedName("mensaje")
    @Expose
    public String message;
    @SerializedName("idasistencia")
    @Expose
    public String assistanceId;

    @Override
    public String toString() {
        return "AnswersQuizResponse{" +
                "error=" + error +
                ", message='" + message + '\'' +
                ", assistanceId='" + assistanceId + '\'' +
                '}';
    }
}
