/*
 * Tests the profile screen opened from the settings tab of the main screen through the Session
 * helpers, with the camera and storage permissions granted in setUp. The first test edits the last
 * name and document type, picks a gallery photo and a map location for the home, saves, and checks
 * the stored record, the uploaded file and the reloaded name. The others check that a missing
 * camera permission is requested and that the change-password form validates locally before the
 * server rejects a wrong current password and then accepts the right one. The texts are read from
 * profile's view, so profile must be the fragment that setUp opened.
 */
package com.android.americanassist.afiliado.perfil;

import static com.android.americanassist.afiliado.perfil.Session.settle;
import static com.android.americanassist.afiliado.perfil.Session.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.StandIn;
import com.android.americanassist.afiliado.StandInRunner;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

import backend.Backend;
import playservices.StandInMap;

/** The profile from the settings tab: shown, edited and saved with a photo and a home, the password changed. */
@RunWith(StandInRunner.class)
public class ProfileFragmentTest {

    private Backend backend;
    private Application app;
    private ProfileFragment profile;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
        backend.reset();
        app = RuntimeEnvironment.getApplication();
        // The permissions are granted before the profile opens, so the photo picker can open
        // without a permission request; the permission test denies the camera afterwards.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Session.logIn(app, "pedronieto", "Pedro12345");
        profile = (ProfileFragment) Session.settingsRow(R.id.constraintlayoutProfile);
        // The name and the three document types are bound separately, so both are awaited before
        // the fields are read.
        StandIn.until(() -> "Pedro Nieto".equals(text(R.id.nombre_afiliado)) && spinner().getCount() == 3);
        settle();
    }

    private String text(int id) {
        return ((TextView) profile.getView().findViewById(id)).getText().toString();
    }

    private EditText field(int id) {
        return profile.getView().findViewById(id);
    }

    private Spinner spinner() {
        return profile.getView().findViewById(R.id.document_type);
    }

    @Test
    public void profileIsShownEditedAndSavedWithPhotoAndHome() throws Exception {
        assertEquals("3012223344", text(R.id.textInputEditTextCellPhone));
        assertEquals("6015550000", text(R.id.textInputEditTextPhoneFix));
        assertEquals("79111222", text(R.id.textInputEditTextDocumentNumber));
        assertEquals("Calle 93 # 11-27, Bogotá", text(R.id.tittle));
        // The stored document type is matched to its spinner entry, here the foreign-resident
        // card.
        assertEquals("Cédula de extranjería", spinner().getSelectedItem().toString());

        field(R.id.textInputEditTextLastName).setText("Nieto Vega");
        // Entry 2 of the three document types is saved as PA; settle lets the spinner's selection
        // listener run.
        spinner().setSelection(2);
        settle();

        // a photo picked from the gallery
        profile.getView().findViewById(R.id.imageViewCamera).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.galeria_imagenes).performClick();
        Activity activity = profile.getActivity();
        // Choosing the gallery starts an ACTION_GET_CONTENT request for a result, which is
        // answered below.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The host's image view decodes only resource images, so the gallery hands back one of the app's pictures.
        Uri photo = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.drawable.user);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));

        // a new home, picked on the map
        StandInMap before = StandInMap.last();
        profile.getView().findViewById(R.id.constraint_layout_direction_home).performClick();
        settle();
        // The last map is recorded before the click so that the wait only passes for a new map,
        // whose camera starts at the saved home latitude 4.6731.
        StandIn.until(() -> StandInMap.last() != before && StandInMap.last().camera().target.latitude == 4.6731);
        StandInMap.last().moveTo(new LatLng(4.6584, -74.0937));
        // The map opens in the dialog fragment tagged FullScreenDialog; its select button writes
        // the new location back to the profile.
        profile.getActivity().getSupportFragmentManager().findFragmentByTag("FullScreenDialog").getView().findViewById(R.id.select).performClick();
        StandIn.until(() -> !text(R.id.tittle).equals("Calle 93 # 11-27, Bogotá"));
        // The resolved address is read from the screen and compared later with the one the server
        // stored, since it is not known in advance.
        String home = text(R.id.tittle);

        profile.getView().findViewById(R.id.buttonSaveData).performClick();
        // The confirmation is found by searching the whole window for the text.
        StandIn.until(() -> withText(activity.getWindow().getDecorView(), "Tus datos se actualizaron") != null);

        JsonObject pedro = backend.find("afiliados", "id_afiliado", "104");
        assertEquals("Nieto Vega", pedro.get("apellido").getAsString());
        assertEquals("PA", pedro.get("tipo_documento").getAsString());
        assertEquals(home, pedro.get("direccion_casa").getAsString());
        // The stored latitude is the one the map was moved to.
        assertEquals("4.6584", pedro.get("latitud_casa").getAsString());
        // The actualizar_perfil request carries a non-empty foto file.
        assertTrue(backend.received.stream().filter(r -> r.path.equals("actualizar_perfil")).findFirst().get().files.get("foto").length > 0);
        // The stored photo address is opened to check that the uploaded image is served back with
        // content.
        try (InputStream served = new URL(pedro.get("foto_afiliado").getAsString()).openStream()) {
            assertTrue(served.readAllBytes().length > 0);
        }
        // the profile is shown again from the server
        StandIn.until(() -> "Pedro Nieto Vega".equals(text(R.id.nombre_afiliado)));
    }

    @Test
    public void withoutTheCameraPermissionTheProfileAsksForIt() {
        // The permission is denied after setUp has already opened one profile, so a second main
        // screen is built to open it again.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        Activity activity = Session.settingsRow(R.id.constraintlayoutProfile).getActivity();
        // Opening the profile asks for the camera permission when it is not granted.
        assertTrue(java.util.Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CAMERA));
    }

    /** Opens the change-password form and accepts it with the three texts. */
    private Dialog changePassword(String current, String fresh, String repeated) {
        // Each call opens a new dialog, so the one returned is the latest one, with the three
        // texts and the accept click applied.
        profile.getView().findViewById(R.id.buttonChangePassword).performClick();
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text_option_one)).setText(current);
        ((EditText) dialog.findViewById(R.id.edit_text_option_two)).setText(fresh);
        ((EditText) dialog.findViewById(R.id.edit_text_option_three)).setText(repeated);
        dialog.findViewById(R.id.button_accept_cancellation_of_assistance).performClick();
        return dialog;
    }

    @Test
    public void passwordChangeChecksTheFieldsAndTheServer() {
        Dialog dialog = changePassword("", "Nueva12345", "Nueva12345");
        // An empty current password leaves the required-field error on the first field.
        assertEquals(app.getString(R.string.campo_obligatorio), ((EditText) dialog.findViewById(R.id.edit_text_option_one)).getError().toString());
        dialog = changePassword("Pedro12345", "Nueva12345", "Otra123456");
        // Differing new passwords raise a toast and an error on the repeat field.
        assertEquals(app.getString(R.string.contrasennas_no_coinciden), ShadowToast.getTextOfLatestToast());
        assertNotNull(((EditText) dialog.findViewById(R.id.edit_text_option_three)).getError());
        // Five characters are rejected for length, while the ten-character Nueva12345 passes the
        // same check later.
        changePassword("Pedro12345", "Nueva", "Nueva");
        assertEquals(app.getString(R.string.contrasenna_debe_tener_minimo_caracteres), ShadowToast.getTextOfLatestToast());
        // None of the three rejected forms reached the server.
        assertFalse(backend.received.stream().anyMatch(r -> r.path.equals("cambiar_contrasena")));

        changePassword("Pedro00000", "Nueva12345", "Nueva12345");
        StandIn.until(() -> "La contraseña actual no es correcta".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong current password is rejected by the server, and the stored password stays
        // unchanged.
        assertEquals("Pedro12345", backend.find("afiliados", "id_afiliado", "104").get("contrasena").getAsString());

        changePassword("Pedro12345", "Nueva12345", "Nueva12345");
        // The correct current password changes the stored password, and the screen then confirms
        // it.
        StandIn.until(() -> "Nueva12345".equals(backend.find("afiliados", "id_afiliado", "104").get("contrasena").getAsString()));
        StandIn.until(() -> withText(profile.getActivity().getWindow().getDecorView(), "Tu contraseña se cambió") != null);
    }
}
