/*
 * Connects the profile view to PerfilRepository. Each request turns on the view's loading state
 * and hands the repository a callback. That callback turns loading off and shows either the result
 * or an error message. Loading the profile starts two independent requests, one for the profile
 * and one for the document types, and their answers may arrive in either order. The presenter
 * holds no state beyond the view and the repository it builds in its constructor.
 */
package com.android.americanassist.afiliado.perfil;

import android.content.Context;

import com.android.americanassist.afiliado.general.server.ApiRestHelper;
import com.android.americanassist.afiliado.perfil.model.PerfilDataResponse;
import com.android.americanassist.afiliado.perfil.model.TypesDocumentResponse;
import com.android.americanassist.afiliado.perfil.repository.PerfilRepository;
import com.google.gson.internal.$Gson$Preconditions;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class PerfilPresenter implements PerfilContract.Presenter {

    private PerfilContract.View mPerfilView;
    private PerfilRepository mPerfilRepository;

    public PerfilPresenter(Context context, PerfilContract.View perfilView){
        // Construction fails on a null view, because every callback below dereferences mPerfilView
        // directly.
        mPerfilView = $Gson$Preconditions.checkNotNull(perfilView);
        mPerfilRepository = new PerfilRepository(context);
    }

    @Override
    public void getDataFromTheLoggedInUser(String country, String affiliateId, String beneficiaryId) {
        // Only the profile request turns loading off again; the document-type request below never
        // touches the loading flag.
        mPerfilView.isLoading(true);
        mPerfilRepository.getDataProfile(country, affiliateId, beneficiaryId, new ApiRestHelper.PerfilCallback() {
            @Override
            public void onSuccess(PerfilDataResponse perfilDataResponse) {
                mPerfilView.isLoading(false);
                mPerfilView.displayUserData(perfilDataResponse);
            }

            @Override
            public void onFailure(String mensaje) {
                // On failure the error is shown before loading is cleared, the reverse of the
                // order on the success path.
                mPerfilView.displayError(mensaje);
                mPerfilView.isLoading(false);
            }
        });

        // Issued right after the profile request without waiting for it. A failure here calls
        // displayError on its own, so the view may get two error messages for one load.
        mPerfilRepository.getTypeDocuments(country, new ApiRestHelper.TypesDocumentsCallback() {
            @Override
            public void onSuccess(TypesDocumentResponse typesDocument) {
                mPerfilView.displayTypesDocuments(typesDocument);
            }

            @Override
            public void onFailure(String mensaje) {
                mPerfilView.displayError(mensaje);
            }
        });
    }

    @Override
    public void setDataToUpdate(RequestBody affiliateId, RequestBody country, RequestBody cellPhone, RequestBody phoneFix,
                                RequestBody email, RequestBody document, RequestBody documentType,
                                RequestBody name, RequestBody lastName, RequestBody latitudeHome, RequestBody longitudeHome,
                                RequestBody token, RequestBody directionHome, MultipartBody.Part photo) {

        // Text fields and the photo are passed through unchanged, and on success the view shows
        // the server's message string.
        mPerfilView.isLoading(true);
        mPerfilRepository.userDataUpdate(
                affiliateId, country, cellPhone, phoneFix, email, document, documentType,
                name, lastName, latitudeHome, longitudeHome, token, directionHome, photo,
                new ApiRestHelper.GeneralCallback() {
                    @Override
                    public void onSuccess(String message) {
                        mPerfilView.isLoading(false);
                        mPerfilView.displayCorrectly(message);
                    }

                    @Override
                    public void onFailure(String message) {
                        mPerfilView.displayError(message);
                        mPerfilView.isLoading(false);
                    }
                });

    }

    @Override
    public void changeOfPassword(String user, String currentPassword, String newPassword, String token) {
        // Success and failure both end with isLoading(false), so the loading indicator is cleared
        // on every answer that reaches this callback.
        mPerfilView.isLoading(true);
        mPerfilRepository.changeOfPassword(user, currentPassword, newPassword, token, new ApiRestHelper.GeneralCallback() {
            @Override
            public void onSuccess(String message) {
                mPerfilView.isLoading(false);
                mPerfilView.displayCorrectly(message);
            }

            @Override
            public void onFailure(String message) {
                mPerfilView.displayError(message);
                mPerfilView.isLoading(false);
            }
        });
    }

    /**
     * Nothing happens here; data loading is started by calling getDataFromTheLoggedInUser, not by
     * start.
     */
    @Override
    public void start() {

    }
}
