/*
 * Tests the video-call code flow. ExternalVideoCallActivity takes an assistance number and a
 * country picked from an autocomplete list, and its button requests a code.
 * CodeVerificationActivity checks the typed code, and a correct one starts CallActivity with a
 * channel built from the country and the assistance number. The first test reads the code the
 * backend stored in the assistance record and types it back. The second covers an assistance that
 * gets no code and a wrong code. Helpers pick a country suggestion, click a view by its visible
 * text, and take the next started activity of one class.
 */
package com.android.americanassist.afiliado.externalVideoCall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListPopupWindow;

import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.StandIn;
import com.android.americanassist.afiliado.StandInRunner;
import com.android.americanassist.afiliado.general.utils.ConfigUtils;
import com.android.americanassist.afiliado.login.LoginActivity;
import com.android.americanassist.afiliado.videocall.view.CallActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import backend.Backend;

/** The video-call code of an assistance, requested from the login screen, checked, the call opened. */
@RunWith(StandInRunner.class)
public class ExternalVideoCallActivityTest {

    private Backend backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
        // Reset before each test, because the first test's send step writes a code into assistance
        // 9003's record and the second sets one by hand.
        backend.reset();
        app = RuntimeEnvironment.getApplication();
        ConfigUtils.setStatusViewUsageGuide(app, true);
    }

    @Test
    public void theLoginButtonRequestsACodeThatOpensTheCallOfTheAssistance() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The login button only starts ExternalVideoCallActivity; the test builds that activity
        // itself from the started intent.
        login.findViewById(R.id.button_go_video_call).performClick();
        ExternalVideoCallActivity request =
                Robolectric.buildActivity(ExternalVideoCallActivity.class, nextStarted(ExternalVideoCallActivity.class)).setup().get();
        ((EditText) request.findViewById(R.id.textInputEdiTextAssistanceNumber)).setText("9003");
        pickCountry(request, "Colom");
        // Buttons are found by their visible label, so changing a label's text breaks these
        // clicks.
        click(request, "Enviar código");

        Intent verify = nextStarted(CodeVerificationActivity.class);
        // The assistance number and the picked country's code, CO for the single match of "Colom",
        // travel as extras to the verification screen.
        assertEquals("9003", verify.getStringExtra("assistance_id_number"));
        assertEquals("CO", verify.getStringExtra("country_code"));
        assertEquals(app.getString(R.string.se_ha_enviado_codigo_exitosamente), ShadowToast.getTextOfLatestToast());
        // The send step stored the code under codigo_videollamada in the asistencias record for
        // 9003; reading it back is the only way the test knows the right code.
        String sent = backend.find("asistencias", "idasistencia", "9003").get("codigo_videollamada").getAsString();
        CodeVerificationActivity verification = Robolectric.buildActivity(CodeVerificationActivity.class, verify).setup().get();
        ((EditText) verification.findViewById(R.id.textInputEditTextCode)).setText(sent);
        click(verification, "Validar código");

        // The channel name joins country code and assistance number with a hyphen: CO and 9003
        // give CO-9003.
        assertEquals("CO-9003", nextStarted(CallActivity.class).getStringExtra("key_name_channel"));
    }

    @Test
    public void anAssistanceWithoutVideoCallGetsNoCodeAndAWrongCodeOpensNoCall() {
        // Assistance 9001 is one for which the backend sends no code, so the
        // no_se_ha_enviado_codigo toast is expected.
        ExternalVideoCallActivity request = Robolectric.buildActivity(ExternalVideoCallActivity.class).setup().get();
        ((EditText) request.findViewById(R.id.textInputEdiTextAssistanceNumber)).setText("9001");
        pickCountry(request, "Colom");
        click(request, "Enviar código");
        StandIn.until(() -> app.getString(R.string.no_se_ha_enviado_codigo).equals(ShadowToast.getTextOfLatestToast()));
        // No verification screen is started when no code was sent.
        assertNull(shadowOf(app).getNextStartedActivity());

        // A known code is set directly on the record so the verification screen can be driven
        // without the send step; the extras mirror those the send step passes.
        backend.find("asistencias", "idasistencia", "9003").addProperty("codigo_videollamada", "123456");
        Intent verify = new Intent(app, CodeVerificationActivity.class)
                .putExtra("assistance_id_number", "9003").putExtra("country_code", "CO");
        CodeVerificationActivity verification = Robolectric.buildActivity(CodeVerificationActivity.class, verify).setup().get();
        ((EditText) verification.findViewById(R.id.textInputEditTextCode)).setText("654321");
        click(verification, "Validar código");
        // The expected toast is a literal Spanish text, not a resource string.
        StandIn.until(() -> "El código no es válido".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Types part of a country's name once the countries arrived and taps the one suggestion. */
    private static void pickCountry(ExternalVideoCallActivity activity, String part) {
        AutoCompleteTextView countries = activity.findViewById(R.id.autoCompleteTextViewCountries);
        // The adapter is set only once the countries have arrived; typing before that would have
        // nothing to filter.
        StandIn.until(() -> countries.getAdapter() != null);
        // Focus is requested first so that the text set next can filter the list and open the
        // suggestions.
        countries.requestFocus();
        countries.setText(part);
        // The part must leave exactly one country; with "Colom" the filtered adapter holds a
        // single entry.
        StandIn.until(() -> countries.getAdapter().getCount() == 1);
        // Filtering may already have opened the drop-down, so it is shown only if it is not open;
        // then the latest popup is taken and its single row awaited before position 0 is tapped.
        if (!countries.isPopupShowing()) countries.showDropDown();
        ListPopupWindow suggestions = ShadowListPopupWindow.getLatestListPopupWindow();
        StandIn.until(() -> suggestions.getListView().getChildCount() == 1);
        suggestions.performItemClick(0);
    }

    private static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the given words, ignoring case;
        // the first match is clicked, and an empty result throws IndexOutOfBoundsException.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /**
     * Drains the application's started-activity queue until an intent for the given class appears;
     * intents of other classes taken before it are lost, and a one-element array carries the match
     * out of the lambda.
     */
    private Intent nextStarted(Class<? extends Activity> activity) {
        Intent[] found = new Intent[1];
        StandIn.until(() -> {
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
