/*
 * One quiz question as Gson reads it from the server, with its id, text, type, range and list of
 * values; the Spanish-named getters return the English-named fields.
 */
package com.android.americanassist.afiliado.quiz.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class QuestionQuiz {

    @SerializedName("id")
    @Expose
    public String id;
    @SerializedName("pregunta")
    @Expose
    public String question;
    @SerializedName("tipo")
    @Expose
    public String type;
    @SerializedName("rango")
    @Expose
    public String rank;

    /**
     * Stays null when the reply has no "valores" key, so getValores can return null.
     */
    @SerializedName("valores")
    @Expose
    public ArrayList<Valore> values = null;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPregunta() {
        return question;
    }

    public String getTipo() {
        return type;
    }

    public void setTipo(String tipo) {
        this.type = tipo;
    }

    public ArrayList<Valore> getValores() {
        return values;
    }

    public String getRango() {
        return rank;
    }
}
