package com.android.americanassist.afiliado.notifications.model;

/**
 * A notification tapped in the list: its assistance id, description (parametro), message type
 * (tipoMsj) and hidden value (parametro2: the assistance id, or the phone number of a
 * no-coverage notice).
 */
public class Noticia {

    private String id;
    private String parametro;
    private String tipoMsj;
    private String parametro2;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParametro() {
        return parametro;
    }

    public void setParametro(String parametro) {
        this.parametro = parametro;
    }

    public String getTipoMsj() {
        return tipoMsj;
    }

    public void setTipoMsj(String tipoMsj) {
        this.tipoMsj = tipoMsj;
    }

    public String getParametro2() {
        return parametro2;
    }

    public void setParametro2(String parametro2) {
        this.parametro2 = parametro2;
    }
}
