package com.android.americanassist.afiliado;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.americanassist.afiliado.general.utils.ConfigUtils;
import com.android.americanassist.afiliado.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import backend.Backend;

/**
 * The start: Android is the app's host, and here Robolectric plays it. Starts the server stand-in
 * (stubs/backend) with the app's host settings pointed at it, opens the launcher activity as the
 * host does, prints the texts of the screen it shows and writes a picture of it to
 * target/screen-login.png. With -Dstart.user=... -Dstart.password=... it then types them on the
 * login screen, clicks the login button, waits for the stand-in's answers and shows the screen
 * (or dialog) that follows, as target/screen-<name>.png. Run by the README's start command; not
 * part of the test suite.
 */
@RunWith(StandInRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Backend backend = StandIn.backend();
        System.out.println("server stand-in: " + backend.url());
        String user = System.getProperty("start.user");
        // The host's part: permissions granted, the network state (sticky, as Android sends it)
        // and a GPS fix while the screen is created; for a login, a returning user (guide seen).
        Application app = RuntimeEnvironment.getApplication();
        if (user != null) ConfigUtils.setStatusViewUsageGuide(app, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE);
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class); // the host starts the declared providers
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).create();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(4.6097);
        fix.setLongitude(-74.0817);
        fix.setTime(System.currentTimeMillis());
        shadowOf(controller.get().getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        Activity activity = controller.start().postCreate(null).resume().visible().get();
        show(activity.getWindow().getDecorView(), "login");
        if (user == null) return;

        ((EditText) activity.findViewById(R.id.textInputtextInputLayoutUsername)).setText(user);
        ((EditText) activity.findViewById(R.id.textInputEditTextPassword)).setText(System.getProperty("start.password", ""));
        activity.findViewById(R.id.button).performClick();
        quiet(backend);
        Intent next = shadowOf(activity).getNextStartedActivity();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (next != null) {
            Activity shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            quiet(backend);
            show(shown.getWindow().getDecorView(), shown.getClass().getSimpleName());
        } else if (dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog)) {
            show(dialog.getWindow().getDecorView(), "dialog");
        } else {
            show(activity.getWindow().getDecorView(), "login-after");
        }
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }

    /** Runs the main looper until the stand-in has had no new request for a second. */
    private static void quiet(Backend backend) {
        long[] last = {-1, 0};
        StandIn.until(() -> {
            if (backend.received.size() != last[0]) {
                last[0] = backend.received.size();
                last[1] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - last[1] > 1000;
        });
    }

    private static void show(View root, String name) throws Exception {
        System.out.println("== " + name + " ==");
        printTexts(root);
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen-" + name.toLowerCase() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) System.out.println(text);
            else if (hint != null && hint.length() > 0) System.out.println("[" + hint + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
