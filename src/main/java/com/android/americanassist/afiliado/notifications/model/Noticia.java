package com.android.americanassist.afiliado.notifications.model;

/**
 * A notification tapped in the list: its assistance id, description, message type and hidden
 * value (the assistance id, or the phone number of a no-coverage notice).
 */
public class Noticia {

    private String id;
    private String descripcion;
    private String tipoMsj;
    private String valorOculto;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getTipoMsj() {
        return tipoMsj;
    }

    public void setTipoMsj(String tipoMsj) {
        this.tipoMsj = tipoMsj;
    }

    public String getValorOculto() {
        return valorOculto;
    }

    public void setValorOculto(String valorOculto) {
        this.valorOculto = valorOculto;
    }
}
