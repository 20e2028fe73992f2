package com.android.americanassist.afiliado.assistance;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.vehicle.ItemCarFragment;
import com.android.americanassist.afiliado.StandIn;
import com.android.americanassist.afiliado.assistance.family.ItemFamilyFragment;
import com.android.americanassist.afiliado.assistance.servicesgrid.view.ItemServiceFragment;
import com.android.americanassist.afiliado.dialogs.GeneralDialog;
import com.android.americanassist.afiliado.dialogs.ReferenceDialog;
import com.android.americanassist.afiliado.dialogs.reference.EntitiesFragment;
import com.android.americanassist.afiliado.general.DrawerActivity;
import com.android.americanassist.afiliado.general.utils.ConfigUtils;
import com.android.americanassist.afiliado.general.utils.UserUtils;
import com.google.gson.JsonObject;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import backend.Backend;

/**
 * Test support: Ana (AF101, account 1 in Colombia, stubs/backend/data/account.json) logged in as
 * LoginViewModel.savedData leaves the app, with her session open on the stand-in, standing at the
 * Parque de la 93 in Bogotá (a place of stubs/backend/data/assistance.json).
 */
public final class Affiliate {

    public static final double LATITUDE = 4.6767;
    public static final double LONGITUDE = -74.0483;
    private static final String TOKEN = "sesion-de-prueba-ana";

    private Affiliate() {
    }

    public static Backend loggedIn() throws IOException {
        Backend backend = StandIn.backend();
        backend.reset();
        backend.find("afiliados", "cve_afiliado", "AF101").addProperty("token", TOKEN);

        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences.Editor pam = context.getSharedPreferences("PamData", Context.MODE_PRIVATE).edit();
        pam.putString("usuario", "ana.gomez@correo.example");
        pam.putString("cliente", "AF101");
        pam.putString("idafiliado", "101");
        pam.putString("country", "CO");
        pam.putString("clave", "Ana12345");
        pam.putString("numero_cuenta", "5001001");
        pam.putString("telefono", "3001112233");
        pam.putString("foto_afiliado", "");
        pam.putString("idBeneficiary", null);
        pam.putString("user_active", "Si");
        pam.putBoolean("isBeneficiary", false);
        pam.putString("idcuenta", "1");
        pam.commit();
        ConfigUtils.setDisplayAssociateAccount(context, "1");
        UserUtils.setAuthToken(context, TOKEN);
        // The app configuration of her account, as AppRepository.getConfigurationApp stores it,
        // once she has been through the vehicle step.
        ConfigUtils.setDisplayItemVehicles(context, 1);
        ConfigUtils.setDisplayItemBeneficiaries(context, 1);
        ConfigUtils.setDisplayItemProfile(context, 1);
        ConfigUtils.setDisplayShoppingList(context, 1);
        ConfigUtils.setDisplayAddVehicle(context, 0);
        ConfigUtils.setDisplayButtonPanic(context, 1);
        ConfigUtils.setDisplayNameUser(context, "Ana");
        ConfigUtils.setDisplayLastNameUser(context, "Gómez");
        ConfigUtils.setEntityOne(context, "Departamento");
        ConfigUtils.setEntityTwo(context, "Municipio");
        ConfigUtils.setActiveDistanceMatrixApiKey(context, "clave-google-co");

        at(context);

        // A device creates the image library's provider (manifest); Robolectric leaves it to tests.
        Robolectric.setupContentProvider(PicassoProvider.class);
        return backend;
    }

    /**
     * Puts Ana at the Parque de la 93 for that context's location service (Robolectric keeps one
     * location state per context, where a device has one for all).
     */
    public static void at(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(LATITUDE);
        location.setLongitude(LONGITUDE);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(location);
    }

    /** The assistances the stand-in holds for Ana. */
    public static int assistances(Backend backend) {
        int count = 0;
        for (com.google.gson.JsonElement e : backend.list("asistencias"))
            if ("AF101".equals(((JsonObject) e).get("cve_afiliado").getAsString())) count++;
        return count;
    }

    /** The assistance the stand-in recorded last. */
    public static JsonObject lastAssistance(Backend backend) {
        com.google.gson.JsonArray all = backend.list("asistencias");
        return all.get(all.size() - 1).getAsJsonObject();
    }

    /** Whether the app asked the stand-in for that endpoint since the reset. */
    public static boolean asked(Backend backend, String path) {
        for (Backend.Request request : backend.received) if (request.path.equals(path)) return true;
        return false;
    }

    /** The fragment shown in the main screen's container. */
    public static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Opens the main screen and taps the plan at that place of the grid: its families show (or,
     * for a plan with one family, that family's services).
     */
    public static DrawerActivity openPlan(int plan) {
        return openPlan(plan, true);
    }

    /** As openPlan; with located false the screen gets no position of its own. */
    public static DrawerActivity openPlan(int plan, boolean located) {
        DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        if (located) at(activity);
        RecyclerView plans = (RecyclerView) shown(activity).getView();
        StandIn.until(() -> plans.getAdapter().getItemCount() > plan && !loading());
        laidOut(plans).getChildAt(plan).performClick();
        StandIn.until(() -> shown(activity) instanceof ItemFamilyFragment || shown(activity) instanceof ItemServiceFragment);
        return activity;
    }

    /** Opens the plan, then taps the family at that place of its grid (unless it is the only one). */
    public static DrawerActivity openFamily(int plan, int family) {
        return openFamily(plan, family, true);
    }

    /** As openFamily; with located false the screen gets no position of its own. */
    public static DrawerActivity openFamily(int plan, int family, boolean located) {
        DrawerActivity activity = openPlan(plan, located);
        if (shown(activity) instanceof ItemServiceFragment) return activity;
        RecyclerView families = shown(activity).getView().findViewById(R.id.list);
        StandIn.until(() -> families.getAdapter().getItemCount() > family && !loading());
        laidOut(families).getChildAt(family).performClick();
        return activity;
    }

    /** The row of the services grid shown, once the services have arrived. */
    public static View service(DrawerActivity activity, int position) {
        StandIn.until(() -> shown(activity) instanceof ItemServiceFragment);
        RecyclerView services = shown(activity).getView().findViewById(R.id.list);
        StandIn.until(() -> services.getAdapter().getItemCount() > position && !loading());
        return laidOut(services).getChildAt(position);
    }

    /** Whether a loader (which no tap closes) shows: until it goes, a grid may still hold the items of an earlier screen. */
    static boolean loading() {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && dialog instanceof MaterialDialog && !shadowOf(dialog).isCancelable()) return true;
        return false;
    }

    /** Waits for the vehicle picker and picks its first vehicle. */
    public static void pickTheFirstCar(FragmentActivity activity) {
        StandIn.until(() -> dialog(activity, ItemCarFragment.class) != null);
        laidOut(dialog(activity, ItemCarFragment.class).getView().findViewById(R.id.list)).getChildAt(0).performClick();
    }

    /** The dialog fragment of that type shown over the activity, or null. */
    public static <T extends Fragment> T dialog(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment)) return type.cast(fragment);
        return null;
    }

    /** The app's dialog (GeneralDialog) showing last, once there is one. */
    public static GeneralDialog generalDialog() {
        StandIn.until(() -> showing() != null);
        return showing();
    }

    private static GeneralDialog showing() {
        GeneralDialog found = null;
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof GeneralDialog && dialog.isShowing()) found = (GeneralDialog) dialog;
        return found;
    }

    /** Taps a button of the app's dialog showing last: R.id.button_accept_..., _cancel_ or _neutral_. */
    public static void answer(int button) {
        generalDialog().findViewById(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * In the map's ReferenceDialog, picks Ana's department and municipality (Bogotá), types the
     * reference and continues.
     */
    public static void nameThePlace(FragmentActivity activity, String reference) {
        StandIn.until(() -> dialog(activity, ReferenceDialog.class) != null);
        View dialog = dialog(activity, ReferenceDialog.class).getView();
        dialog.findViewById(R.id.buttonGoEntities).performClick();
        pickEntity(activity, "Bogotá D.C.");
        dialog.findViewById(R.id.buttonGoEntitiesTwo).performClick();
        pickEntity(activity, "Bogotá");
        ((android.widget.EditText) dialog.findViewById(R.id.textInputEditTextReference)).setText(reference);
        dialog.findViewById(R.id.button_continue).performClick();
    }

    /** Picks the entity of that name in the entities list opened last. */
    public static void pickEntity(FragmentActivity activity, String name) {
        StandIn.until(() -> dialog(activity, EntitiesFragment.class) != null);
        RecyclerView list = dialog(activity, EntitiesFragment.class).getView().findViewById(R.id.list);
        StandIn.until(() -> list.getAdapter().getItemCount() > 0);
        laidOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((android.widget.TextView) row.findViewById(R.id.content)).getText().toString())) {
                row.performClick();
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no entity " + name);
    }

    /** The rows of a grid, laid out as on a screen. */
    public static RecyclerView laidOut(RecyclerView grid) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }
}
