package com.android.americanassist.afiliado.assistance.plansgrid.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A plan (program) of the user's account, one tile of the plan grid.
 */
public class Plan {

    @Expose
    @SerializedName("id_programa")
    public String idProgram;

    @Expose
    @SerializedName("programa")
    public String program;

    @Expose
    @SerializedName("url_icono_plan")
    public String urlIconPlan;
}
