/*
 * Exercises sign-up from the account-type screen: a key opens the registration form with the key's
 * data, and an account type that asks for a document opens the document-and-policy screen instead.
 * Every screen is opened through open, which sets a GPS fix from the latitude and longitude
 * fields, changed with at, unless they are NaN. Buttons and dialogs are found by their visible
 * text through a depth-first view search, and started takes the next activity a screen starts.
 * setUp resets the backend, grants location permissions and places the device at the default
 * coordinates.
 */
package com.android.americanassist.afiliado.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.StandIn;
import com.android.americanassist.afiliado.StandInRunner;
import com.android.americanassist.afiliado.general.DrawerActivity;
import com.android.americanassist.afiliado.general.utils.UserUtils;
import com.android.americanassist.afiliado.login.LoginActivity;
import com.android.americanassist.afiliado.register.model.ClientResponse;
import com.android.americanassist.afiliado.register.model.DataAffiliate;
import com.android.americanassist.afiliado.vehicle.VehiclesActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.List;

import backend.Backend;

/** Signing up from the login screen's register link: key, form, document and policy. */
@RunWith(StandInRunner.class)
public class SignUpTest {

    private Backend backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
        backend.reset();
        app = RuntimeEnvironment.getApplication();
        // Granted before any screen is built, so the screens can read the location without a
        // permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The default position for every test unless one calls at before opening a screen.
        at(4.6097, -74.0817); // Bogotá
    }

    /**
     * Read by open each time a screen is opened; NaN in latitude means no fix is given.
     */
    private double latitude, longitude;

    private void at(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /** The screen, started at the GPS fix its own location service gives, if any (the screens wrap their context for the language). */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // Only create runs here, so the activity's own LocationManager can be prepared before
        // start.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        LocationManager locationManager = controller.get().getSystemService(LocationManager.class);
        // GPS is enabled even when no fix follows, so the no-fix case tests a provider with
        // nothing to report.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Only the latitude is checked; at(Double.NaN, Double.NaN) sets both.
        if (Double.isNaN(latitude)) return controller.start().postCreate(null).resume().visible().get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The fix is stamped with the current time.
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        // The fix is simulated before start, so it is already the last known location when the
        // screen starts.
        return controller.start().postCreate(null).resume().visible().get();
    }

    /** Lets the screens lay out (and the spinners tell their selection). */
    private static void settle() {
        // Advancing the main looper by 100 ms runs queued layout and the spinners' selection
        // callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The account-type screen with its types loaded, the type at the position chosen and the key typed, "Siguiente" pressed. */
    private SelectUserTypeActivity next(int type, String key) {
        // Opened with a null intent, as from the login screen's register link.
        SelectUserTypeActivity activity = open(SelectUserTypeActivity.class, null);
        Spinner types = activity.findViewById(R.id.type);
        // The spinner's adapter is set only once the account types are loaded, so selecting before
        // that would be lost.
        StandIn.until(() -> types.getAdapter() != null);
        types.setSelection(type);
        settle();
        ((EditText) activity.findViewById(R.id.textInputTextInputLayoutId)).setText(key);
        // The button is found by its label, not by id.
        button(activity.getWindow().getDecorView(), "Siguiente").performClick();
        return activity;
    }

    private static Intent started(Activity activity) {
        // peek leaves the intent queued, so it can be polled; getNextStartedActivity then takes
        // it, and a second call would return the following one.
        StandIn.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The sign-up form as the key of the account type at the position opens it. */
    private RegistroActivity form(int type, String key) {
        Intent intent = started(next(type, key));
        assertEquals(RegistroActivity.class.getName(), intent.getComponent().getClassName());
        // The form gets the intent the type screen started, with all its extras.
        RegistroActivity form = open(RegistroActivity.class, intent);
        settle();
        return form;
    }

    private static void fill(RegistroActivity form, String user, String password, String confirmation) {
        ((EditText) form.findViewById(R.id.nombre)).setText(user);
        ((EditText) form.findViewById(R.id.password)).setText(password);
        ((EditText) form.findViewById(R.id.editTextPassworConfirmate)).setText(confirmation);
        ((CheckBox) form.findViewById(R.id.terms)).setChecked(true);
    }

    private static void send(RegistroActivity form) {
        button(form.getWindow().getDecorView(), "Registrarse").performClick();
    }

    /** The dialog on screen once it shows the text. */
    private static Dialog dialogWith(String text) {
        StandIn.until(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && withText(dialog.getWindow().getDecorView(), text) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    private static View withText(View view, String text) {
        // contentEquals compares as CharSequence, so styled or builder text from getText still
        // matches a String.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth-first in child order, so the first match in that order is the one
                // returned.
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    private static Button button(View root, String text) {
        View view = withText(root, text);
        // Fails with the label in the message rather than a bare null.
        assertNotNull("no button " + text, view);
        // A view with the text that is not a Button fails here with ClassCastException.
        return (Button) view;
    }

    private boolean received(String path) {
        return backend.received.stream().anyMatch(r -> r.path.equals(path));
    }

    private SharedPreferences pam() {
        // The same PamData file the screens write to.
        return app.getSharedPreferences("PamData", Context.MODE_PRIVATE);
    }

    @Test
    public void accountTypeAndKeyOpenTheFormWithTheKeysData() {
        // Key AF202 with the type at position 0.
        SelectUserTypeActivity activity = next(0, "AF202");
        Intent form = started(activity);

        Spinner types = activity.findViewById(R.id.type);
        // Two account types; position 1 is rendered through the adapter to check its label.
        assertEquals(2, types.getCount());
        View card = types.getAdapter().getView(1, null, types);
        assertEquals("Tarjeta de crédito", ((TextView) card.findViewById(R.id.CAT_textview_type_account)).getText().toString());
        // The latitude sent to key validation is the fix from open, as a string.
        assertEquals("4.6097", backend.received.stream().filter(r -> r.path.equals("validar_cve_afiliado")).findFirst().get().field("latitud"));
        assertEquals(RegistroActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("AF202", form.getStringExtra("clave_afiliado"));
        // The type chosen at position 0 is sent on as tipoCuenta 1.
        assertEquals("1", form.getStringExtra("tipoCuenta"));
        assertEquals("4.6097", form.getStringExtra("latitud"));
        // Accounts and key data travel to the form as parcelable lists.
        List<ClientResponse> accounts = form.getParcelableArrayListExtra("accounts");
        assertEquals(2, accounts.size());
        assertEquals("Auto Protegido", accounts.get(1).name);
        List<DataAffiliate> data = form.getParcelableArrayListExtra("data_affiliate");
        assertTrue(data.stream().anyMatch(d -> d.fieldName.equals("correo") && d.content.equals("elena.mora@example.com")));
        // The country is saved while the key is validated, before the form opens.
        assertEquals("CO", pam().getString("country", null));
    }

    @Test
    public void theFormCreatesTheAffiliateWhoIsLoggedInAtOnce() throws Exception {
        RegistroActivity form = form(0, "AF201");
        // Phone and mail are prefilled from the key's data.
        assertEquals("3105556677", ((EditText) form.findViewById(R.id.telefono)).getText().toString());
        assertEquals("carlos.diaz@example.com", ((EditText) form.findViewById(R.id.email)).getText().toString());
        // the terms of the country, from the terms setting
        form.findViewById(R.id.verTerms).performClick();
        // The terms link opens the country's PDF by URL.
        String terms = shadowOf(form).getNextStartedActivity().getData().toString();
        assertEquals(backend.url() + "terminos/CO/app/terminos.pdf", terms);
        try (InputStream pdf = new URL(terms).openStream()) {
            // The first four bytes of a PDF file are %PDF, so this checks a real document is
            // served at that URL.
            assertEquals("%PDF", new String(pdf.readNBytes(4)));
        }

        fill(form, "carlosd", "Carlos123", "Carlos123");
        send(form);
        // The dialog is matched by its text, which names the user; accepting it leads on to the
        // drawer.
        button(dialogWith("¡Listo, Carlos! Tu cuenta fue creada").getWindow().getDecorView(), "Aceptar").performClick();
        Intent main = started(form);

        assertEquals(DrawerActivity.class.getName(), main.getComponent().getClassName());
        JsonObject carlos = backend.find("afiliados", "usuario", "carlosd");
        assertEquals("carlos.diaz@example.com", carlos.get("correo").getAsString());
        assertEquals("AF201", carlos.get("cve_afiliado").getAsString());
        assertEquals("1", carlos.get("id_cuenta").getAsString());
        // The stored auth token equals the one the backend issued to the new affiliate.
        assertEquals(carlos.get("token").getAsString(), UserUtils.getTokenAuth(app));
        assertEquals("carlosd", pam().getString("usuario", null));
        assertEquals(carlos.get("id_afiliado").getAsString(), pam().getString("idafiliado", null));
        assertEquals("Si", pam().getString("user_active", null));
        // The password is not kept in PamData.
        assertFalse(pam().contains("clave"));
    }

    @Test
    public void withoutAutomaticLoginTheFormAsksForTheVehicleStep() {
        // The type at position 1 with this key is the path that does not log in by itself.
        RegistroActivity form = form(1, "45781234");
        fill(form, "jorger", "Jorge1234", "Jorge1234");
        send(form);
        button(dialogWith("¡Listo, Jorge! Tu cuenta fue creada").getWindow().getDecorView(), "Aceptar").performClick();
        // A second dialog asks for the vehicle step; Sí starts the vehicles screen for a result.
        button(dialogWith(form.getString(R.string.es_necesario_registrar_al_menos_un_vehiculo)).getWindow().getDecorView(), "Sí").performClick();

        Intent vehicles = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(VehiclesActivity.class.getName(), vehicles.getComponent().getClassName());
        assertEquals("CO", vehicles.getStringExtra("country"));
        assertEquals(backend.find("afiliados", "usuario", "jorger").get("id_afiliado").getAsString(), vehicles.getStringExtra("id_afiliado"));
        // No login request was made on this path.
        assertFalse(received("iniciar_sesion"));
    }

    @Test
    public void documentAndPolicySignUpCreatesTheAffiliateAndLogsIn() {
        // These coordinates select the account type that asks for a document, so an empty key
        // moves on.
        at(14.6349, -90.5069); // Ciudad de Guatemala: the account type that asks for a document
        Intent started = started(next(0, ""));
        assertEquals(ValidateDocumentAndPoliceActivity.class.getName(), started.getComponent().getClassName());
        Intent main = signUpWithDocument(open(ValidateDocumentAndPoliceActivity.class, started));

        assertEquals(DrawerActivity.class.getName(), main.getComponent().getClassName());
        JsonObject rosa = backend.find("afiliados", "usuario", "rosac");
        assertEquals("2456789010101", rosa.get("documento").getAsString());
        assertEquals("RAV-10021", rosa.get("poliza").getAsString());
        assertEquals("GT", pam().getString("country", null));
        // The account id saved comes from the chosen policy's account.
        assertEquals("SROBLE", pam().getString("idcuenta", null));
        assertEquals(rosa.get("token").getAsString(), UserUtils.getTokenAuth(app));
        assertFalse(pam().contains("clave"));
    }

    @Test
    public void documentSignUpWithoutAGpsFixOnItsScreenLogsIn() {
        at(14.6349, -90.5069);
        Intent started = started(next(0, ""));
        // The document screen is opened with no fix, after the type screen had one.
        at(Double.NaN, Double.NaN);
        Intent main = signUpWithDocument(open(ValidateDocumentAndPoliceActivity.class, started));
        assertEquals(DrawerActivity.class.getName(), main.getComponent().getClassName());
    }

    /** Validates the document, picks its vehicle policy, fills the user fields and registers: the screen it starts. */
    private Intent signUpWithDocument(ValidateDocumentAndPoliceActivity activity) {
        // The same validate button serves three steps in turn: document check, policy confirmation
        // and registration.
        TextView policy = activity.findViewById(R.id.textViewNumberPolice);
        Button validate = activity.findViewById(R.id.buttonValidate);

        ((EditText) activity.findViewById(R.id.textInputEditTextDocumentNumber)).setText("2456789010101");
        validate.performClick();
        // The label shows the select prompt once the document has been validated and its policies
        // loaded.
        StandIn.until(() -> activity.getString(R.string.seleccione_su_poliza).equals(policy.getText().toString()));
        activity.findViewById(R.id.constraintLayoutSelectedPolice).performClick();
        settle();
        RecyclerView policies = activity.findViewById(R.id.list_police);
        // The list gets an exact 1080 by 1920 size so it creates its rows.
        policies.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        policies.layout(0, 0, 1080, 1920);
        // The document has two policies; both are listed.
        assertEquals(2, policies.getChildCount());
        assertNotNull(withText(policies, "RAM-20031"));
        ((View) withText(policies, "RAV-10021").getParent()).performClick();
        settle();
        assertEquals("Póliza: RAV-10021", policy.getText().toString());

        // A second press with a policy chosen reveals the user fields.
        validate.performClick();
        StandIn.until(() -> activity.findViewById(R.id.textInputLayoutUsername).getVisibility() == View.VISIBLE);
        ((EditText) activity.findViewById(R.id.textInputEditTextUsername)).setText("rosac");
        ((EditText) activity.findViewById(R.id.textInputEditTextPassword)).setText("Rosa12345");
        ((EditText) activity.findViewById(R.id.textInputEditTextPasswordConfirmate)).setText("Rosa12345");
        ((Switch) activity.findViewById(R.id.switchTermsAndConditions)).setChecked(true);
        // By now the button reads registrar, so this press registers.
        assertEquals(activity.getString(R.string.registrar), validate.getText().toString());
        validate.performClick();
        return started(activity);
    }

    @Test
    public void theKeyAndFormRulesStopTheRequest() {
        // An empty key is rejected on the field itself, with no toast.
        SelectUserTypeActivity select = next(0, "");
        assertEquals(select.getString(R.string.campo_requerido), ((EditText) select.findViewById(R.id.textInputTextInputLayoutId)).getError().toString());
        // An unknown key is rejected by the server with a toast naming the key.
        next(0, "ZZ999");
        StandIn.until(() -> "La clave ZZ999 no corresponde a ningún afiliado".equals(ShadowToast.getTextOfLatestToast()));

        RegistroActivity form = form(0, "AF202");
        fill(form, "elenam", "Elena1234", "Elena1234");
        send(form);
        // Sending with no client selected is refused before any other check.
        assertEquals(form.getString(R.string.seleccione_el_cliente), ShadowToast.getTextOfLatestToast());
        Spinner clients = form.findViewById(R.id.clienteLogin);
        // Three entries; the one at position 2 is the account registered below.
        assertEquals(3, clients.getCount());
        clients.setSelection(2);
        settle();
        EditText phone = form.findViewById(R.id.telefono);
        phone.setText("");
        send(form);
        // An empty phone is marked on its field.
        assertEquals(form.getString(R.string.campo_obligatorio), phone.getError().toString());
        phone.setText("3157778899");
        ((EditText) form.findViewById(R.id.email)).setText("elena.mora@correo");
        send(form);
        // A mail with no dot after the domain is rejected with a toast.
        assertEquals(form.getString(R.string.email_invalido), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.email)).setText("elena.mora@example.com");
        fill(form, "Elena M", "Elena1234", "Elena1234");
        send(form);
        // A user name with a space is marked on its field.
        assertEquals(form.getString(R.string.campo_no_puede_tener), ((EditText) form.findViewById(R.id.nombre)).getError().toString());
        fill(form, "elenam", "Elena1234", "elena1234");
        send(form);
        // Passwords differing only in case count as different.
        assertEquals(form.getString(R.string.contrasennas_no_coinciden), ShadowToast.getTextOfLatestToast());
        fill(form, "elenam", "Elena12", "Elena12");
        send(form);
        // Elena12 has 7 characters and is refused as too short; Elena1234, with 9, passes.
        assertEquals(form.getString(R.string.contrasenna_debe_tener_minimo_caracteres), ShadowToast.getTextOfLatestToast());
        fill(form, "elenam", "Elena1234", "Elena1234");
        ((CheckBox) form.findViewById(R.id.terms)).setChecked(false);
        send(form);
        assertEquals(form.getString(R.string.aceptar_terminos), ShadowToast.getTextOfLatestToast());
        // None of the refused sends reached the registration path.
        assertFalse(received("registro"));

        ((CheckBox) form.findViewById(R.id.terms)).setChecked(true);
        send(form);
        dialogWith("¡Listo, Elena! Tu cuenta fue creada");
        // The account id 4 comes from the client chosen at position 2.
        assertEquals("4", backend.find("afiliados", "usuario", "elenam").get("id_cuenta").getAsString());
    }

    @Test
    public void aTakenUserOrMailShowsOnItsFieldAndTheMailOffersPasswordRecovery() throws Exception {
        RegistroActivity form = form(0, "AF201");
        fill(form, "pedronieto", "Carlos123", "Carlos123");
        send(form);
        String taken = "El usuario pedronieto ya existe, elige otro";
        button(dialogWith(taken).getWindow().getDecorView(), "Cancelar").performClick();
        // After Cancelar, the server's message stays as the user field's error.
        assertEquals(taken, ((EditText) form.findViewById(R.id.nombre)).getError().toString());

        EditText mail = form.findViewById(R.id.email);
        mail.setText("pedro.nieto@example.com");
        fill(form, "carlosd", "Carlos123", "Carlos123");
        send(form);
        String inUse = "Ya hay una cuenta con el correo pedro.nieto@example.com. ¿Quieres recuperar tu contraseña?";
        button(dialogWith(inUse).getWindow().getDecorView(), "Aceptar").performClick();
        assertEquals(inUse, mail.getError().toString());
        // A taken mail stops registration: the new user was not created.
        assertNull(backend.find("afiliados", "usuario", "carlosd"));

        // Accepting the mail dialog leaves the password recovery dialog as the latest one.
        Dialog recovery = ShadowDialog.getLatestDialog();
        ((EditText) recovery.findViewById(R.id.edit_text_recordar_password)).setText("pedro.nieto@example.com");
        // with no server to answer, no success is shown and the form stays
        System.setProperty("afiliado.url.server_qa", "http://127.0.0.1:1/");
        recovery.findViewById(R.id.enviar_recuperacion_contrasenna).performClick();
        // The sleep gives the failing request time to end on its own thread before the looper is
        // run.
        Thread.sleep(1000);
        settle();
        // No success AlertDialog was shown after the failure.
        assertFalse(ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        StandIn.backend();
        recovery.findViewById(R.id.enviar_recuperacion_contrasenna).performClick();
        Dialog sent = dialogWith("Pedro, te enviamos un correo con las instrucciones para cambiar tu contraseña");
        // The backend stored a recovery code for affiliate 104.
        assertNotNull(backend.find("afiliados", "id_afiliado", "104").get("codigo_recuperacion"));
        ((android.app.AlertDialog) sent).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the success dialog goes to the login screen and finishes the form.
        assertEquals(LoginActivity.class.getName(), started(form).getComponent().getClassName());
        assertTrue(form.isFinishing());
    }

    @Test
    public void documentChecksShowTheirMessages() {
        at(14.6349, -90.5069);
        // Opened directly with no intent.
        ValidateDocumentAndPoliceActivity activity = open(ValidateDocumentAndPoliceActivity.class, null);
        Button validate = activity.findViewById(R.id.buttonValidate);
        EditText document = activity.findViewById(R.id.textInputEditTextDocumentNumber);
        validate.performClick();
        // An empty document is marked on its field and no request is made.
        assertEquals(activity.getString(R.string.completa_campo), document.getError().toString());
        assertFalse(received("validar_documento"));

        document.setText("1111111111111");
        validate.performClick();
        // A document with no associated accounts is told so by toast.
        StandIn.until(() -> activity.getString(R.string.no_tienes_cuentas_asociadas).equals(ShadowToast.getTextOfLatestToast()));

        // a policy that is no longer current is sent to the call center
        document.setText("2456789010101");
        validate.performClick();
        TextView policy = activity.findViewById(R.id.textViewNumberPolice);
        StandIn.until(() -> activity.getString(R.string.seleccione_su_poliza).equals(policy.getText().toString()));
        activity.findViewById(R.id.constraintLayoutSelectedPolice).performClick();
        settle();
        RecyclerView policies = activity.findViewById(R.id.list_police);
        policies.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        policies.layout(0, 0, 1080, 1920);
        ((View) withText(policies, "RAM-20031").getParent()).performClick();
        settle();
        validate.performClick();
        // with the call center's phones when the country has some, else alone
        String expired = "Tu póliza RAM-20031 no está vigente. Comunícate con nosotros para renovarla";
        StandIn.until(() -> expired.equals(ShadowToast.getTextOfLatestToast()) || ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), expired) != null);
        // The user fields stay hidden, so sign-up cannot go on with that policy.
        assertEquals(View.GONE, activity.findViewById(R.id.textInputLayoutUsername).getVisibility());
    }
}
