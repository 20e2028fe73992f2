package com.android.americanassist.afiliado.general.utils;

import android.net.Uri;

import java.util.Date;

/**
 * Outcomes of taking a photo with the camera app.
 */
public interface CameraIntentHelperCallback {

    void onPhotoUriFound(Date dateCameraIntentStarted, Uri photoUri, int rotateXDegrees);

    void deletePhotoWithUri(Uri photoUri);

    void onSdCardNotMounted();

    void onCanceled();

    void onCouldNotTakePhoto();

    void onPhotoUriNotFound();

    void logException(Exception e);
}
