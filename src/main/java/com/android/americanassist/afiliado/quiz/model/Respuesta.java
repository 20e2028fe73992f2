package com.android.americanassist.afiliado.quiz.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One survey answer as sent to the server: the question id, the answer text and the question
 * type.
 */
public class Respuesta {
    @SerializedName("id")
    @Expose
    public String id;
    @SerializedName("respuesta")
    @Expose
    public String respuesta;
    @SerializedName("tipo")
    @Expose
    public String tipo;

    public Respuesta(String id, String respuesta, String tipo) {
        this.id = id;
        this.respuesta = respuesta;
        this.tipo = tipo;
    }
}
