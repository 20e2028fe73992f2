package com.android.americanassist.afiliado.quiz.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One option of a "lista" question. The spinner shows it through toString(), and that text is
 * what is sent as the answer.
 */
public class Valore {
    @SerializedName("id")
    @Expose
    public String id;
    @SerializedName("valor")
    @Expose
    public String label;

    public Valore(String id, String label) {
        this.id = id;
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
