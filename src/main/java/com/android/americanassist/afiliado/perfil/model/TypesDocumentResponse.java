/*
 * Gson model of the document-types reply: an error flag and the list of Document entries, which is
 * null when the key is absent.
 */
package com.android.americanassist.afiliado.perfil.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The identity document types of the country.
 */
public class TypesDocumentResponse {

    @SerializedName("error")
    @Expose
    public boolean error;
    @SerializedName("tipos_documentos")
    @Expose
    public List<Document> typesDocumentos;
}
