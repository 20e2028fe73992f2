/*
 * Gson fills the error flag and the message text of the discard reply, and any other key is
 * ignored.
 */
package com.android.americanassist.afiliado.questions.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to the discard questionnaire.
 */
public class QuestionDiscardResponse {

    @Expose
    @SerializedName("error")
    public boolean error;

    @Expose
    @SerializedName("mensaje")
    public String message;
}
