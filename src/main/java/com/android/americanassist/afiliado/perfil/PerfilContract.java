/*
 * Defines the contract between the profile screen and its presenter. The view receives user data,
 * document types, result messages and a loading flag. The presenter loads the profile, sends a
 * multipart profile update and changes the password.
 */
package com.android.americanassist.afiliado.perfil;

import com.android.americanassist.afiliado.general.BasePresenter;
import com.android.americanassist.afiliado.general.BaseView;
import com.android.americanassist.afiliado.perfil.model.PerfilDataResponse;
import com.android.americanassist.afiliado.perfil.model.TypesDocumentResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public interface PerfilContract {

    interface View extends BaseView<Presenter>{
        void displayUserData(PerfilDataResponse dataUser);
        void displayTypesDocuments(TypesDocumentResponse typesDocument);
        void displayError(String mensaje);
        void displayCorrectly(String mensaje);
        void isLoading(boolean loading);
    }

    interface Presenter extends BasePresenter{
        void getDataFromTheLoggedInUser(String country, String affiliateId, String beneficiaryId);
        /**
         * Every field of the update travels as its own multipart RequestBody, with the photo as a
         * separate file part, so callers must build all parts before calling.
         */
        void setDataToUpdate(
                RequestBody affiliateId, RequestBody country, RequestBody cellPhone, RequestBody phoneFix, RequestBody email,
                RequestBody document, RequestBody documentType, RequestBody name, RequestBody lastName,
                RequestBody latitudeHome, RequestBody longitudeHome, RequestBody token, RequestBody directionHome,
                MultipartBody.Part photo);
        void changeOfPassword(String user, String currentPassword, String newPassword, String token);
    }
}
