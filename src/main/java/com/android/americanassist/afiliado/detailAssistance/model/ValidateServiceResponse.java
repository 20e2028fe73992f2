package com.android.americanassist.afiliado.detailAssistance.model;

import com.android.americanassist.afiliado.questions.model.Question;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply to an assistance request: the questions still to answer, or the message of the created
 * assistance when there are none.
 */
public class ValidateServiceResponse {
    @SerializedName("mensaje")
    @Expose
    public String message;
    @SerializedName("preguntas")
    @Expose
    public List<Question> questions;
}
