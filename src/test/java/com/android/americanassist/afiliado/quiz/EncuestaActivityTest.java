/*
 * Exercises the satisfaction survey screen. Before each test the backend is reset, an affiliate is
 * logged in, PamData is marked with a pending survey for assistance 9000, and EncuestaActivity
 * opened with that id is awaited until its content layout holds nine views built from the server's
 * questions. Tests answer widgets found by type through answer, press send or cancel, and then
 * check the stored answers, the PamData flags and the next screen; sent tells whether the answer
 * request was ever made. tearDown destroys whichever controller the field holds last.
 */
package com.android.americanassist.afiliado.quiz;

import static com.android.americanassist.afiliado.tracking.AffiliateSession.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Spinner;

import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.StandIn;
import com.android.americanassist.afiliado.StandInRunner;
import com.android.americanassist.afiliado.general.DrawerActivity;
import com.android.americanassist.afiliado.tracking.AffiliateSession;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The satisfaction survey of a finished assistance. */
@RunWith(StandInRunner.class)
public class EncuestaActivityTest {

    Backend backend;
    Application app;
    SharedPreferences prefs;
    /**
     * Reassigned by the test that rebuilds the screen, so tearDown acts on the last controller
     * built.
     */
    ActivityController<EncuestaActivity> controller;
    EncuestaActivity survey;
    LinearLayout content;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.backend();
        // Reset so the stored surveys and question list start from the backend's initial data in
        // each test.
        backend.reset();
        app = RuntimeEnvironment.getApplication();
        AffiliateSession.logIn(app);
        // the survey pending, as the finish confirmation leaves it
        prefs = app.getSharedPreferences("PamData", 0);
        // apply is asynchronous on disk but updates the in-memory preferences at once, so the
        // screen built next already sees the pending survey.
        prefs.edit().putBoolean("encuesta", true).putString("idAsistencia", "9000").apply();
        // The extra carries the same assistance id as the preferences.
        controller = Robolectric.buildActivity(EncuestaActivity.class, new Intent().putExtra("idAsistencia", "9000")).setup();
        survey = controller.get();
        content = survey.findViewById(R.id.content);
        // Nine views for the three initial questions; the screen builds them only after the
        // questions arrive.
        StandIn.until(() -> content.getChildCount() == 9);
    }

    @After
    public void tearDown() {
        // Runs the rest of the lifecycle in reverse order of setup.
        controller.pause().stop().destroy();
    }

    <T> T answer(Class<T> type) {
        // Only direct children of content are searched and the first instance wins, so a second
        // widget of the same type can't be reached through it.
        for (int i = 0; i < content.getChildCount(); i++) if (type.isInstance(content.getChildAt(i))) return type.cast(content.getChildAt(i));
        // Failing here makes the test fail with the missing type in its message.
        throw new AssertionError("no " + type);
    }

    boolean sent() {
        // True if any recorded request used the path responder_encuesta, whether or not it
        // succeeded.
        return backend.received.stream().anyMatch(r -> r.path.equals("responder_encuesta"));
    }

    @Test
    public void answersAreSentAndKept() {
        answer(RatingBar.class).setRating(4);
        // Position 1 of the list question; it is stored by its label, Sí, not by position.
        answer(Spinner.class).setSelection(1);
        answer(EditText.class).setText("Todo bien");
        survey.findViewById(R.id.responder).performClick();
        StandIn.until(survey::isFinishing);

        // Answers come back in question order, each with id, answer as a string and the question's
        // type.
        JsonArray answers = backend.find("encuestas", "idasistencia", "9000").getAsJsonArray("respuestas");
        assertEquals("[{\"id\":\"1\",\"respuesta\":\"4\",\"tipo\":\"estrella\"},{\"id\":\"2\",\"respuesta\":\"Sí\",\"tipo\":\"lista\"},"
                + "{\"id\":\"3\",\"respuesta\":\"Todo bien\",\"tipo\":\"texto\"}]", answers.toString());
        // The default true means this passes only if false was written, not if the key is missing.
        assertFalse(prefs.getBoolean("encuesta", true));
        // The id is cleared to an empty string rather than removed.
        assertEquals("", prefs.getString("idAsistencia", null));
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(DrawerActivity.class.getName(), main.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP is tested as a bit, so other flags may be set alongside it.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /** A question of a type the screen doesn't know, asked first, is sent empty; the others keep their answers. */
    @Test
    public void anUnknownQuestionFirstKeepsTheAnswersInPlace() {
        // deepCopy keeps the original questions so that the list can be emptied and refilled with
        // the unknown question in front.
        JsonArray questions = backend.list("preguntas_encuesta"), known = questions.deepCopy();
        while (questions.size() > 0) questions.remove(0);
        questions.add(com.google.gson.JsonParser.parseString("{\"id\": \"5\", \"pais\": \"CO\", \"pregunta\": \"¿Nos recomiendas?\", \"tipo\": \"nps\"}"));
        questions.addAll(known);
        // A second screen is built so it loads the edited question list.
        controller = Robolectric.buildActivity(EncuestaActivity.class, new Intent().putExtra("idAsistencia", "9000")).setup();
        survey = controller.get();
        content = survey.findViewById(R.id.content);
        // One more question brings the child count from 9 to 11.
        StandIn.until(() -> content.getChildCount() == 11);
        answer(RatingBar.class).setRating(5);
        // Position 2 of the list question is stored as No; the text field is left empty, so its
        // answer is sent as an empty string.
        answer(Spinner.class).setSelection(2);
        survey.findViewById(R.id.responder).performClick();
        StandIn.until(survey::isFinishing);
        assertEquals("[{\"id\":\"5\",\"respuesta\":\"\",\"tipo\":\"nps\"},{\"id\":\"1\",\"respuesta\":\"5\",\"tipo\":\"estrella\"},"
                + "{\"id\":\"2\",\"respuesta\":\"No\",\"tipo\":\"lista\"},{\"id\":\"3\",\"respuesta\":\"\",\"tipo\":\"texto\"}]",
                backend.find("encuestas", "idasistencia", "9000").getAsJsonArray("respuestas").toString());
    }

    /** Opened without extras, the survey can still be left from Up, which clears it. */
    @Test
    public void withoutExtrasUpLeavesAndClearsTheSurvey() {
        // Built with no intent extras, so no assistance id reaches the screen.
        EncuestaActivity bare = Robolectric.buildActivity(EncuestaActivity.class).setup().get();
        shadowOf(bare).clickMenuItem(android.R.id.home);
        // idle is called so the confirmation dialog is present before the latest dialog is read.
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_accept_cancellation_of_assistance).performClick();
        assertTrue(bare.isFinishing());
        // prefs is the same PamData file setUp marked; leaving writes the flag false.
        assertFalse(prefs.getBoolean("encuesta", true));
    }

    @Test
    public void unansweredQuestionsAreAskedForAndLeavingClearsTheSurvey() {
        // The star rating is checked first: sending with nothing answered gives its toast.
        survey.findViewById(R.id.responder).performClick();
        assertEquals(app.getString(R.string.estrella_puntuacion), ShadowToast.getTextOfLatestToast());
        answer(RatingBar.class).setRating(3);
        survey.findViewById(R.id.responder).performClick();
        // With the rating set, the unanswered list question gives the next toast, so checks run in
        // question order and stop at the first gap.
        assertEquals(app.getString(R.string.seleccione_una_opcion), ShadowToast.getTextOfLatestToast());
        idle();
        // Neither rejected send reached the backend.
        assertFalse(sent());

        survey.findViewById(R.id.buttonCanceled).performClick();
        idle();
        // Cancel asks for confirmation; accepting it finishes the screen and clears the pending
        // flag.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_accept_cancellation_of_assistance).performClick();
        assertTrue(survey.isFinishing());
        assertFalse(prefs.getBoolean("encuesta", true));
        assertFalse(sent());
        // Nothing was stored for assistance 9000.
        assertEquals(null, backend.find("encuestas", "idasistencia", "9000"));
    }
}
