/*
 * Shows and edits the logged-in affiliate's profile. It reads country, affiliate and account ids
 * from the "PamData" preferences, asks a PerfilContract presenter for the user data and the
 * document types, and fills the form through the View callbacks displayUserData and
 * displayTypesDocuments, which may arrive in either order. A new photo comes from the camera or
 * the gallery through onActivityResult and is kept in destFile. A home address comes from
 * SelectLocationDialog or a REQUEST_DIRECTION result and is kept in directionHome, latitudeHome
 * and longitudeHome, with a static map preview. attemptUpdate turns the fields and this shared
 * state into multipart parts for the presenter, and displayCorrectly reloads the user data and app
 * configuration when the presenter reports success.
 */
package com.android.americanassist.afiliado.perfil;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.dialogs.GeneralDialog;
import com.android.americanassist.afiliado.general.BaseActivity;
import com.android.americanassist.afiliado.general.DrawerActivity;
import com.android.americanassist.afiliado.general.model.AppConfigurationResponse;
import com.android.americanassist.afiliado.general.server.ApiRestHelper;
import com.android.americanassist.afiliado.general.utils.BitmapHelper;
import com.android.americanassist.afiliado.general.utils.CameraIntentHelperCallback;
import com.android.americanassist.afiliado.general.utils.ConfigUtils;
import com.android.americanassist.afiliado.general.utils.DialogUtils;
import com.android.americanassist.afiliado.general.utils.FilePath;
import com.android.americanassist.afiliado.general.utils.ImageUtilies;
import com.android.americanassist.afiliado.general.utils.ImageUtils;
import com.android.americanassist.afiliado.general.utils.UserUtils;
import com.android.americanassist.afiliado.perfil.model.Document;
import com.android.americanassist.afiliado.perfil.model.PerfilDataResponse;
import com.android.americanassist.afiliado.perfil.model.TypesDocumentResponse;
import com.android.americanassist.afiliado.register.RegistroActivity;
import com.android.americanassist.afiliado.selectlocation.SelectLocationDialog;
import com.bumptech.glide.Glide;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.textfield.TextInputEditText;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Acts as the PerfilContract view: the presenter created in initializeWidget (or again in
 * onConnection) calls back into isLoading, displayError, displayTypesDocuments, displayUserData
 * and displayCorrectly.
 */
public class ProfileFragment extends Fragment implements PerfilContract.View {

    /**
     * Root of the inflated layout; initializeWidget looks up every widget field in it, so it must
     * be set before any of them is used.
     */
    View view;

    /**
     * Request codes for startActivityForResult. onActivityResult tests the camera code before
     * checking that data is non-null, because a capture written to EXTRA_OUTPUT can come back with
     * no result Intent.
     */
    private static final int PHOTO_CODE = 5;
    private static final int PICK_GALLERY_IMAGE = 1;
    private Button mChangePasswordButton;
    PerfilContract.Presenter mPresenter;
    private TextInputEditText mDocumentNumberTextInputEditText,
            mCellPhoneTextInputEditText,
            mLastNameTextInputEditText,
            mPhoneFixTextInputEditText,
            mEmailTextInputEditText,
            mNameTextInputEditText;
    private TextView mNameAffiliateTextView;
    private ConstraintLayout mDirectionHomeConstraintLayout;
    private TextView mDirectionHomeTextView;
    private CircleImageView mPhotoUserCircleImageView;
    private Button mSaveInformationButton;
    private SelectLocationDialog selectLocationDialog;
    private ImageView mCameraImageView;
    /**
     * Filled only on the pre-Q camera path, from the Uri that the media scan returns.
     */
    private String selectedFilePath;
    private Spinner mDocumentTypeSpinner;
    private ArrayAdapter<Document> mAdapter;
    /**
     * Cached so that displayUserData can rebuild the spinner once the stored document type is
     * known.
     */
    private TypesDocumentResponse mTypesDocumentResponse;
    /**
     * Null until displayUserData runs, then set from the server and changed by the spinner
     * listener; attemptUpdate sends it, and a null value becomes an empty part.
     */
    private String idTypeDocument;
    private ImageView mMapImageView;
    SharedPreferences pref;
    private String mCountry;
    private String idAfiliado, accountId;
    private ImageUtils imageUtils;
    private MaterialDialog mMaterialProgressBar;
    public static final String POSITION = "position";
    /**
     * Photo that attemptUpdate uploads; while it is null, generateFilesMultipart sends an empty
     * "foto" part instead.
     */
    private File destFile;
    /**
     * Plain file path of the pre-Q camera output, handed to MediaScannerConnection in
     * onActivityResult.
     */
    private String mPath;
    /**
     * Output target given to the camera app; the Q+ branch of onActivityResult opens it again to
     * read the result.
     */
    private Uri captureImgUri;
    private ImageUtilies mImageUtils;
    /**
     * loadPreferences replaces these defaults with intent extras: a missing coordinate extra gives
     * "0.0", not "", and a missing address gives null. completeInformation then overwrites all
     * three with the server values.
     */
    private String directionHome = "";
    private String latitudeHome = "";
    private String longitudeHome = "";
    public static final String LATITUDE_HOME = "latitud_hogar";
    public static final String LONGITUDE_HOME = "longitud_hogar";
    /**
     * Media type used for the photo part, whether it carries a file or an empty body.
     */
    private final MediaType MEDIA_TYPE_IMAGE = MediaType.parse("image/*");
    private final int REQUEST_DIRECTION = 6;

    public ProfileFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to the container; the fragment manager adds the returned
        // view.
        view = inflater.inflate(R.layout.fragment_profile, container, false);

        // Without an activity, no widgets are bound and no presenter is created; the bare layout
        // is returned.
        if (getActivity() == null) return view;

        getActivity().setTitle(getString(R.string.perfil));
        // Preferences must load before initializeWidget, which asks the presenter for data using
        // mCountry, idAfiliado and pref.
        loadPreferences();
        setupCameraIntentHelper();
        initializeWidget();
        ((DrawerActivity) getActivity()).validateStateAffiliate();
        clickButton();

        return view;
    }

    @Override
    public void isLoading(boolean active) {
        // Skips the dialog once the fragment is detached, because presenter callbacks can arrive
        // after that.
        if (!isAdded()) return;
        if (active) {
            mMaterialProgressBar.show();
        } else {
            mMaterialProgressBar.dismiss();
        }
    }

    @Override
    public void displayError(String error) {
        if (!isAdded() || getActivity() == null) return;
        Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void displayTypesDocuments(final TypesDocumentResponse typesDocumentResponse) {
        mTypesDocumentResponse = typesDocumentResponse;
        // The labels are built in the same order as this list, so a spinner position indexes
        // straight into listTypesDocuments.
        final List<Document> listTypesDocuments =
                typesDocumentResponse.typesDocumentos;
        List<String> list = new ArrayList<>();
        for (int i = 0; i < listTypesDocuments.size(); i++) {
            list.add(ConfigUtils.putCapitalInitial(listTypesDocuments.get(i).type));
        }

        mAdapter = new ArrayAdapter(getActivity(),
                android.R.layout.simple_spinner_item, list);
        mDocumentTypeSpinner.setAdapter(mAdapter);

        // While idTypeDocument is null, the method returns before attaching the listener;
        // displayUserData shows the types again once the stored type is known.
        if (idTypeDocument == null) return;

        if (!idTypeDocument.isEmpty()) {
            int selected = 0;
            // The scan goes on after a hit, so the last matching id wins; with no match the
            // selection stays at 0. For example, ids ["1","2","2"] and idTypeDocument "2" select
            // position 2.
            for (int i = 0; i < listTypesDocuments.size(); i++) if (listTypesDocuments.get(i).id.equalsIgnoreCase(idTypeDocument)) selected = i;
            mDocumentTypeSpinner.setSelection(selected);
        }

        // The listener also fires for the setSelection call above, which writes back the same id;
        // after that, user choices replace idTypeDocument.
        mDocumentTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                idTypeDocument = listTypesDocuments.get(position).id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void displayUserData(PerfilDataResponse perfilDataResponse) {
        // The type id must be set before the spinner is redrawn below, so that the saved type gets
        // selected.
        idTypeDocument = perfilDataResponse.documentTypeId;
        completeInformation(perfilDataResponse);
        // The document types may have come first, before the stored type was known.
        if (mTypesDocumentResponse != null) displayTypesDocuments(mTypesDocumentResponse);
    }

    @Override
    public void setPresenter(PerfilContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void displayCorrectly(String correct) {
        // Shows the success message, then refreshes the drawer and reloads the profile with the
        // same ids used at startup.
        if (getActivity() == null) return;
        ((BaseActivity) getActivity()).displaySnackBar(correct, 0);
        ((DrawerActivity) getActivity()).hideItemSelected();
        mPresenter.getDataFromTheLoggedInUser(mCountry, idAfiliado, pref.getString("idBeneficiary", ""));

        // The beneficiary id is passed on only when the stored isBeneficiary flag is true;
        // otherwise an empty string goes to configurationApp.
        String idAfiliadoOrBeneficiary = pref.getBoolean("isBeneficiary", false)?
                pref.getString("idBeneficiary", ""): "";
        ((BaseActivity)getActivity()).configurationApp(mCountry, idAfiliado, idAfiliadoOrBeneficiary, accountId, new ApiRestHelper.AppConfigurationCallback() {
            @Override
            public void onSuccess(AppConfigurationResponse appConfigurationResponse) {
                // The configuration call is asynchronous, so the activity is checked again before
                // the drawer is refreshed.
                if (getActivity() == null) return;
                ((DrawerActivity) getActivity()).loadUserInformation();
                ((DrawerActivity) getActivity()).validateHidingByBeneficiary();
            }

            // A failed configuration reload is ignored; the profile reload above still runs.
            @Override
            public void onFailure(String message) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null) {
            ((DrawerActivity) getActivity()).validateStateAffiliate();

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Camera result: handled first and without looking at data, because the image is
            // already at mPath or captureImgUri.
            if (resultCode == Activity.RESULT_OK && requestCode == PHOTO_CODE) {
                if (getActivity() == null) return;

                // Before Q the file is written by path, so it is scanned to get a content Uri. The
                // scan callback comes on another thread, and the view work is moved back to the UI
                // thread.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    MediaScannerConnection.scanFile(getActivity(), new String[]{mPath},
                            null, (path, uri) -> new Thread(() -> getActivity().runOnUiThread(() -> {

                                selectedFilePath = FilePath.getPath(getActivity(), uri);

                                // A null or empty path from FilePath.getPath leaves destFile
                                // unchanged and shows nothing.
                                if (selectedFilePath != null && !selectedFilePath.equals("")) {
                                    File selectedFile = new File(selectedFilePath);
                                    // The upload uses the compressed copy, not the raw capture.
                                    destFile = ConfigUtils.getCompressImage(selectedFilePath, selectedFile);
                                    showImage(destFile, null, null);
                                }
                            })).start());
                } else {
                    // The descriptor is opened only to confirm the captured Uri is readable. The
                    // file path itself comes from the DATA column through getFilePath.
                    try (ParcelFileDescriptor parcelFileDescriptor = getActivity()
                            .getContentResolver().openFileDescriptor(captureImgUri, "r")) {
                        if (parcelFileDescriptor != null) {
                            File selectedFile = new File(getFilePath(captureImgUri));
                            destFile = ConfigUtils.getCompressImage(getFilePath(captureImgUri),
                                    selectedFile);
                            showImage(destFile, null, null);
                        }
                    } catch (Exception e) {
                        // the captured image could not be read; nothing is shown
                    }
                }
            } else if (resultCode == Activity.RESULT_OK && data != null) {

                switch (requestCode) {
                    case PICK_GALLERY_IMAGE:
                        Uri selectedImageUri = data.getData();

                        // The compression input path comes from FilePath, while the File comes
                        // from getPathFromGooglePhotosUri; both describe the same picked Uri.
                        String path = FilePath.getPath(getActivity(), selectedImageUri);
                        // The preview comes from the Uri at once, independent of the file work
                        // that follows.
                        mPhotoUserCircleImageView.setImageURI(selectedImageUri);
                        File selectedFile = new File(ImageUtils.getPathFromGooglePhotosUri(selectedImageUri, getActivity()));

                        File compressedFile = ConfigUtils.getCompressImage(path, selectedFile);
                        // destFile is created twice: first as the copy target, then as the
                        // decodeFile target, so the file that gets uploaded is the second one.
                        destFile = ImageUtils.createDirectory(getActivity());

                        try {
                            ImageUtils.copyFile(compressedFile, destFile);
                            destFile = ImageUtils.createDirectory(getActivity());
                            ImageUtils.decodeFile(compressedFile, destFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;
                    case REQUEST_DIRECTION:
                        // Missing coordinate extras default to 0 and become "0.0"; a missing
                        // address gives null.
                        directionHome = data.getStringExtra("direccion_casa");
                        latitudeHome = String.valueOf(data.getDoubleExtra("latitud_casa", 0));
                        longitudeHome = String.valueOf(data.getDoubleExtra("longitud_casa", 0));

                        displayDirectionInformation(directionHome, latitudeHome, longitudeHome);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(),e + getString(R.string.something_went),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only request code 123 reopens the camera, and only when the first permission in the
        // result was granted.
        if (requestCode == 123) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCameraNew();
            }
        }
    }

    private void completeInformation(PerfilDataResponse perfilDataResponse) {
        // The server coordinates replace the intent values loaded in loadPreferences.
        latitudeHome = perfilDataResponse.latitude;
        longitudeHome = perfilDataResponse.longitude;

        // The address and both coordinates must be non-null, because displayDirectionInformation
        // calls isEmpty on each.
        displayDirectionInformation(perfilDataResponse.directionHouse, perfilDataResponse.latitude, perfilDataResponse.longitude);

        // The header always joins name and last name with a space, even when one of them is empty.
        String nameComplete = perfilDataResponse.nameAffiliate + " "
                + perfilDataResponse.lastName;
        mNameAffiliateTextView.setText(nameComplete);
        // Each field is set only for a non-empty server value, so an empty value leaves the field
        // with its current text.
        if (!perfilDataResponse.cellPhone.isEmpty())
            mCellPhoneTextInputEditText.setText(perfilDataResponse.cellPhone);
        if (!perfilDataResponse.phoneFix.isEmpty())
            mPhoneFixTextInputEditText.setText(perfilDataResponse.phoneFix);
        if (!perfilDataResponse.email.isEmpty())
            mEmailTextInputEditText.setText(perfilDataResponse.email);
        if (!perfilDataResponse.nameAffiliate.isEmpty())
            mNameTextInputEditText.setText(perfilDataResponse.nameAffiliate);
        if (!perfilDataResponse.documentNumber.isEmpty())
            mDocumentNumberTextInputEditText.setText(perfilDataResponse.documentNumber);
        if (!perfilDataResponse.lastName.isEmpty())
            mLastNameTextInputEditText.setText(perfilDataResponse.lastName);

        // A non-null URL goes through showImage's else branch, which loads it with Picasso only
        // when it is non-empty.
        if (perfilDataResponse.urlPhoto != null) {
            showImage(null, mPhotoUserCircleImageView, perfilDataResponse.urlPhoto);
        }
    }

    private void displayDirectionInformation(String directionHouse, String latitud, String longitud) {
        // The map loads only when both coordinates are non-empty; parseDouble throws
        // NumberFormatException on any other non-numeric text. The address line is updated either
        // way.
        if (!latitud.isEmpty() && !longitud.isEmpty()) {
            mMapImageView.setVisibility(View.VISIBLE);

            if (getActivity() != null) {
                Glide.with(getActivity())
                        .load(getUrl(Double.parseDouble(latitud), Double.parseDouble(longitud)))
                        .into(mMapImageView);
            }
        }
        if (!directionHouse.isEmpty()) {
            mDirectionHomeTextView.setText(directionHouse);
        } else {
            // With no address, the label falls back to the generic residence string.
            mDirectionHomeTextView.setText(R.string.direccion_residencia);
        }
    }

    private String getUrl(double lat, double lng) {
        // The base URL comes from the "google_apis" setting, falling back to the public Maps host,
        // and the Static Maps path is appended to it.
        String uri = ConfigUtils.getUrlSetting("google_apis", "https://maps.googleapis.com/") + "maps/api/staticmap?center=";
        // The same point is used as the center and as the marker. For example, lat 4.6 and lng
        // -74.08 give "center=4.6,-74.08&zoom=20&size=600x300&markers=...4.6,-74.08&key=" followed
        // by the configured key.
        uri += lat + "," + lng + "&zoom=20&size=600x300&markers=color:red%7Clabel:D%7C" + lat + "," + lng + "&key=" + ConfigUtils.getActiveDistanceMatrixApiKey(getActivity());
        return uri;
    }

    /**
     * A local file wins. Otherwise a URL is loaded with the user drawable as its error image.
     * Every branch draws into mPhotoUserCircleImageView, whatever imageView is passed.
     */
    private void showImage(File destFile, CircleImageView imageView, String urlPhoto) {
        if (destFile != null) {
            Glide.with(this)
                    .load(destFile)
                    .into(mPhotoUserCircleImageView);
        } else if (imageView != null) {
            if (urlPhoto != null && !urlPhoto.isEmpty()) {
                Picasso.get().load(urlPhoto)
                        .error(R.drawable.user)
                        .into(mPhotoUserCircleImageView);
            }
        } else {
            if (urlPhoto != null)
                if (urlPhoto != null && !urlPhoto.isEmpty()) {
                    Picasso.get().load(urlPhoto)
                            .error(R.drawable.user)
                            .into(mPhotoUserCircleImageView);
                }
        }
    }

    private void clickButton() {
        // Saving validates and sends through attemptUpdate, without any confirmation.
        mSaveInformationButton.setOnClickListener(v -> attemptUpdate());

        mDirectionHomeConstraintLayout.setOnClickListener(v -> {
            if (!isAdded() || getActivity() == null) return;

            // Empty coordinates from the server give no initial point; other text must be numeric.
            LatLng latLng = latitudeHome.isEmpty() || longitudeHome.isEmpty() ? null : new LatLng(Double.valueOf(latitudeHome),Double.valueOf(longitudeHome));

            selectLocationDialog = new SelectLocationDialog();
            // The dialog opens at the saved home point, or with no initial point when there are no
            // coordinates.
            selectLocationDialog.initialLatLng(latLng,false);
            selectLocationDialog.setCustomTittle(getString(R.string.b_squedad_direcc_n));
            selectLocationDialog.setValidateQuestion(false);
            // Only the position and address are used from the selection; the reference and entity
            // values are dropped.
            selectLocationDialog.setSelectLatLngListener((position, address, reference, entity1, entity2) -> setLatLng(position,address));
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            selectLocationDialog.show(ft, "FullScreenDialog");
        });

        mChangePasswordButton.setOnClickListener(v -> showDialogChangePassword());

        // The camera icon opens a chooser with two options: the gallery or the camera.
        mCameraImageView.setOnClickListener(v -> {
            if (!isAdded() || getActivity() == null) return;

            MaterialDialog materialDialog = new MaterialDialog.Builder(getActivity())
                    .customView(R.layout.custom_service_photo, true)
                    .build();

            View view = materialDialog.getCustomView();
            view.findViewById(R.id.galeria_imagenes).setOnClickListener(view1 -> {
                materialDialog.dismiss();
                // A target file is created before picking, but the gallery branch of
                // onActivityResult replaces destFile again.
                destFile = ImageUtils.createDirectory(getActivity());
                Intent pickPhoto = new Intent(Intent.ACTION_PICK);
                pickPhoto.setAction(Intent.ACTION_GET_CONTENT);
                pickPhoto.setType("image/*");
                startActivityForResult(pickPhoto, PICK_GALLERY_IMAGE);
            });
            view.findViewById(R.id.camara_fotografica).setOnClickListener(view1 -> {
                materialDialog.dismiss();
                openCameraNew();
            });

            materialDialog.show();
        });
    }

    private void setLatLng(LatLng position, String address) {
        if (!isAdded() || getActivity() == null) return;

        // The coordinates and address are always stored, even when the map is not refreshed below;
        // attemptUpdate sends whatever is stored.
        latitudeHome = String.valueOf(position.latitude);
        longitudeHome = String.valueOf(position.longitude);
        directionHome = address;
        // The view changes only for a non-empty address with both coordinates non-zero. A
        // selection at (0, 0) is stored as "0.0" but leaves the old map and text in place.
        if (!directionHome.isEmpty() && position.latitude != 0 && position.longitude != 0) {
            mMapImageView.setVisibility(View.VISIBLE);
            mDirectionHomeTextView.setText(directionHome);

            // Builds the same Static Maps URL as getUrl, inline, from the LatLng doubles.
            String mapLocation = ConfigUtils.getUrlSetting("google_apis", "https://maps.googleapis.com/") + "maps/api/staticmap?center=";
            mapLocation += position.latitude + "," + position.longitude +
                    "&zoom=20&size=600x300&markers=color:red%7Clabel:D%7C" +
                    position.latitude + "," + position.longitude + "&key=" +
                    ConfigUtils.getActiveDistanceMatrixApiKey(getActivity());

            Glide.with(getActivity())
                    .load(mapLocation)
                    .into(mMapImageView);
        }
    }

    private void openCameraNew() {
        try {
            if (getActivity() == null) return;

            // A new ImageUtilies supplies the folder, the file name or the file for each capture.
            mImageUtils = new ImageUtilies();

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // From Q on, the camera writes into a new MediaStore row under the helper's relative
            // folder. onActivityResult later reads that row back through captureImgUri.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                String folder = mImageUtils.getPathDirectory(getActivity());

                ContentValues valuesImages = new ContentValues(1);
                valuesImages.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
                valuesImages.put(MediaStore.Images.Media.DISPLAY_NAME, mImageUtils.nameImage("profile", "jpg"));
                valuesImages.put(MediaStore.Images.Media.RELATIVE_PATH, folder);

                captureImgUri = getActivity()
                        .getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                valuesImages);
                // The camera app needs write access to the content Uri and read access for the
                // later lookup.
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, captureImgUri);
            } else {
                // Before Q a real file is created. Above M it is shared through FileProvider,
                // since file Uris cannot cross apps there; on M and below a plain file Uri is
                // used.
                File imageFile = mImageUtils.createFile(getActivity(), "profile", "jpg");
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    captureImgUri = FileProvider.getUriForFile(getActivity(), "com.addiuva.afiliado.provider", imageFile);
                } else {
                    captureImgUri = Uri.fromFile(imageFile);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, captureImgUri);
                // The path is kept for the media scan in onActivityResult.
                mPath = imageFile.getPath();
            }
            startActivityForResult(intent, PHOTO_CODE);

        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void showDialogChangePassword() {
        // The dialog is built on the UI thread, and attachment is checked again inside the
        // Runnable.
        getActivity().runOnUiThread(() -> {
            if (!isAdded() || getActivity() == null) return;
            GeneralDialog dialog = new GeneralDialog(getActivity());
            dialog.dialogType("formulario_de_tres_opciones")
                    .tittle(getString(R.string.cambiar_contrasenna))
                    .message("").cancelable(true)
                    .onDialogFormularyThreeOption(new ApiRestHelper.GeneralDialogFormularyThreeOptionCallback() {
                        @Override
                        public void onAccept(String actualPassword, String newPassword, String repeatPassword) {
                            // validatePassword already shows its own toast for a mismatch or a
                            // short password; here both new-password fields are also marked as
                            // errors.
                            if (!validatePassword(newPassword, repeatPassword)) {
                                dialog.setErrorTextOptionTwo(true);
                                dialog.setErrorTextOptionThree(true);
                            } else {
                                if (!newPassword.equalsIgnoreCase(repeatPassword)) {
                                    Toast.makeText(getActivity(), R.string.contrasennas_no_coinciden, Toast.LENGTH_SHORT).show();
                                } else if (actualPassword.isEmpty()){
                                    dialog.setErrorTextOptionOne(true);
                                } else if (newPassword.isEmpty()){
                                    dialog.setErrorTextOptionTwo(true);
                                } else if (repeatPassword.isEmpty()){
                                    dialog.setErrorTextOptionThree(true);
                                } else {
                                    dialog.dismiss();
                                    // The username comes from the "usuario" preference, and the
                                    // stored auth token goes with the request.
                                    mPresenter.changeOfPassword(pref.getString("usuario", ""),
                                            actualPassword, newPassword, UserUtils.getTokenAuth(getActivity()));
                                }
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    })
                    .show();
        });
    }

    /**
     * Returns true only when both strings match, ignoring case, and the first has at least 8
     * characters; "Secret12" and "secret12" pass. Each failure shows its own toast.
     */
    final boolean validatePassword(String password, String repetirPassword) {
        if (password.equalsIgnoreCase(repetirPassword)) {
            if (validateLongPassword(password)) {
                return true;
            } else {
                Toast.makeText(getActivity(), R.string.contrasenna_debe_tener_minimo_caracteres,
                        Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            Toast.makeText(getActivity(), R.string.contrasennas_no_coinciden, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    public boolean validateLongPassword(String password) {
        // Counts UTF-16 units: "abcdefg" (7) fails and "abcdefgh" (8) passes.
        return password.length() >= 8;
    }

    private void attemptUpdate() {
        // Reset errors.
        mCellPhoneTextInputEditText.setError(null);
        mPhoneFixTextInputEditText.setError(null);
        mEmailTextInputEditText.setError(null);
        mDocumentNumberTextInputEditText.setError(null);
        mNameTextInputEditText.setError(null);
        mLastNameTextInputEditText.setError(null);

        // If any field's Editable is null, nothing is validated or sent, and no message is shown.
        if (mCellPhoneTextInputEditText.getText() != null
                && mPhoneFixTextInputEditText.getText() != null
                && mEmailTextInputEditText.getText() != null
                && mDocumentNumberTextInputEditText.getText() != null
                && mNameTextInputEditText.getText() != null
                && mLastNameTextInputEditText.getText() != null) {
            String cellPhone = mCellPhoneTextInputEditText.getText().toString();
            String phoneFix = mPhoneFixTextInputEditText.getText().toString();
            String email = mEmailTextInputEditText.getText().toString();
            String document = mDocumentNumberTextInputEditText.getText().toString();
            String name = mNameTextInputEditText.getText().toString();
            String lastName = mLastNameTextInputEditText.getText().toString();

            // Email is optional: it is checked only when present, and an invalid one stops the
            // update with an error on that field.
            if (!email.isEmpty()) {
                if (!RegistroActivity.validateEmail(email)) {
                    mEmailTextInputEditText.setError(getString(R.string.correo_no_valido));
                    return;
                }
            }

            // The parts are positional, so their order must match the presenter's setDataToUpdate
            // parameters. A null id, type or address becomes an empty part through
            // createPartFromString.
            mPresenter.setDataToUpdate(createPartFromString(idAfiliado)
                    , createPartFromString(mCountry), createPartFromString(cellPhone)
                    , createPartFromString(phoneFix), createPartFromString(email)
                    , createPartFromString(document), createPartFromString(idTypeDocument)
                    , createPartFromString(name), createPartFromString(lastName)
                    , createPartFromString(latitudeHome), createPartFromString(longitudeHome)
                    , createPartFromString(UserUtils.getTokenAuth(getActivity()))
                    , createPartFromString(directionHome)
                    , generateFilesMultipart(destFile));
        }
    }

    /**
     * Null becomes an empty string, so every form field is always present in the request.
     */
    private RequestBody createPartFromString(String val) {
        if (val == null) {
            return RequestBody.create(MultipartBody.FORM, "");
        }
        return RequestBody.create(MultipartBody.FORM, val);
    }

    /**
     * Reads the DATA column of the first row for the Uri and returns "" when the query gives no
     * cursor.
     */
    private String getFilePath(Uri imageUri) {
        String path = "";
        String[] fileProjection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(imageUri, null,
                null, null, null);
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex(fileProjection[0]);
            cursor.moveToFirst();
            path = cursor.getString(columnIndex);
        }
        return path;
    }

    private MultipartBody.Part generateFilesMultipart(File mSelectedPicture) {
        // The photo field is named "foto" and carries the file's own name. Without a photo, an
        // empty part with an empty file name is still sent.
        if (mSelectedPicture != null) {
            return MultipartBody.Part.createFormData("foto", mSelectedPicture.getName(),
                    RequestBody.create(MEDIA_TYPE_IMAGE, mSelectedPicture));
        } else {
            return MultipartBody.Part.createFormData("foto",
                    "", RequestBody.create(MEDIA_TYPE_IMAGE, ""));
        }
    }

    private void loadPreferences() {

        // pref stays null without an activity; initializeWidget and displayCorrectly read from it.
        if (getActivity() == null) return;
        pref = getActivity().
                getSharedPreferences("PamData", Context.MODE_PRIVATE);
        // Defaults apply when nothing is stored: country "CO", and "0" for both the affiliate and
        // account ids.
        mCountry = pref.getString("country", "CO");
        idAfiliado = pref.getString("idafiliado", "0");
        accountId = pref.getString("idcuenta", "0");
        directionHome = getActivity().getIntent().getStringExtra("direccion_casa");
        // getDoubleExtra defaults to 0, so an absent extra becomes "0.0"; an absent address
        // becomes null.
        latitudeHome = String.valueOf(getActivity().getIntent().getDoubleExtra("latitud_casa", 0));
        longitudeHome = String.valueOf(getActivity().getIntent().getDoubleExtra("longitud_casa", 0));
    }

    private void setupCameraIntentHelper() {
        // Registers the callbacks that ImageUtils calls for a capture; each outcome other than
        // success only shows a toast.
        imageUtils = new ImageUtils(getActivity(), new CameraIntentHelperCallback() {
            @Override
            public void onPhotoUriFound(Date dateCameraIntentStarted, Uri photoUri, int rotateXDegrees) {
                if (getActivity() == null) return;
                Bitmap bitmap = BitmapHelper.readBitmap(getActivity(), photoUri);
                if (bitmap != null) {
                    // The photo Uri's path is used as a file path, and a new destFile receives the
                    // decoded image, which is also shown.
                    File selectedFile = new File(photoUri.getPath());
                    destFile = ImageUtils.createDirectory(getActivity());
                    bitmap = ImageUtils.decodeFile(selectedFile, destFile);
                    mPhotoUserCircleImageView.setImageBitmap(bitmap);
                }
            }

            @Override
            public void deletePhotoWithUri(Uri photoUri) {
                BitmapHelper.deleteImageWithUriIfExists(photoUri, getActivity());
            }

            @Override
            public void onSdCardNotMounted() {
                Toast.makeText(getActivity(), R.string.almacenamiento_externo_requerido, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCanceled() {
                Toast.makeText(getActivity(), R.string.compra_cancelada, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCouldNotTakePhoto() {
                Toast.makeText(getActivity(), R.string.problema_con_su_camara, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onPhotoUriNotFound() {
                Toast.makeText(getActivity(), R.string.no_se_pudo_cargar_imagen, Toast.LENGTH_LONG).show();
            }

            @Override
            public void logException(Exception e) {
                Toast.makeText(getActivity(), R.string.algo_salio_mal, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void initializeWidget() {
        // Binds each widget from the inflated view; all of these lookups happen before the
        // activity check below.
        mDocumentNumberTextInputEditText =
                view.findViewById(R.id.textInputEditTextDocumentNumber);
        mDirectionHomeConstraintLayout =
                view.findViewById(R.id.constraint_layout_direction_home);
        mCellPhoneTextInputEditText =
                view.findViewById(R.id.textInputEditTextCellPhone);
        mPhoneFixTextInputEditText =
                view.findViewById(R.id.textInputEditTextPhoneFix);
        mLastNameTextInputEditText =
                view.findViewById(R.id.textInputEditTextLastName);
        mEmailTextInputEditText =
                view.findViewById(R.id.textInputEditTextEmail);
        mNameTextInputEditText =
                view.findViewById(R.id.textInputEditTextName);
        mChangePasswordButton =
                view.findViewById(R.id.buttonChangePassword);
        mPhotoUserCircleImageView =
                view.findViewById(R.id.imageView_user);
        mNameAffiliateTextView =
                view.findViewById(R.id.nombre_afiliado);
        mSaveInformationButton =
                view.findViewById(R.id.buttonSaveData);
        mDocumentTypeSpinner =
                view.findViewById(R.id.document_type);
        mCameraImageView =
                view.findViewById(R.id.imageViewCamera);
        mDirectionHomeTextView =
                view.findViewById(R.id.tittle);
        mMapImageView =
                view.findViewById(R.id.map);

        if (getActivity() == null) return;

        ((DrawerActivity) getActivity()).displayNotifications = true;
        ((BaseActivity) getActivity()).statusBellIcon();
        // The progress dialog used by isLoading is created here, before the first presenter
        // request below.
        mMaterialProgressBar = DialogUtils.getProgressBar(getActivity(),
                getString(R.string.cargando));
        // Permissions are requested when camera or read-storage is missing, with request code 0,
        // not 123.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // The request also asks for write-storage, although only the camera and read-storage
            // checks trigger it.
            ActivityCompat.requestPermissions(getActivity(), new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
        }
        // The presenter is created only after the widgets and preferences are ready, since its
        // reply lands in displayUserData.
        setPresenter(new PerfilPresenter(getActivity(), this));
        mPresenter.getDataFromTheLoggedInUser(mCountry, idAfiliado,
                pref.getString("idBeneficiary", ""));
    }

    public void onConnection(Boolean connected) {
        // On reconnect, preferences reload and a new presenter is attached, but no data is
        // requested from here.
        if (connected) {
            loadPreferences();
            setPresenter(new PerfilPresenter(getActivity(), this));
        }
    }
}
