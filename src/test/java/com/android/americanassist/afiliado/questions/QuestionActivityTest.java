/*
 * Exercises the questions screen end to end and two of its parts on their own. Each end-to-end
 * test taps a home service in the drawer, answers the emergency prompt, fills the rows of the
 * screen that prompt starts and sends, then reads the new assistance from the backend that logIn
 * stores. The last test binds QuestionAdapter rows by hand to check recycling, and calls
 * QuestionDiscardRepository.sendCosts to check its failure callback.
 */
package com.android.americanassist.afiliado.questions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.StandIn;
import com.android.americanassist.afiliado.StandInRunner;
import com.android.americanassist.afiliado.assistance.Affiliate;
import com.android.americanassist.afiliado.general.DrawerActivity;
import com.android.americanassist.afiliado.general.server.ApiRestHelper;
import com.android.americanassist.afiliado.questions.adapters.QuestionAdapter;
import com.android.americanassist.afiliado.questions.model.Question;
import com.android.americanassist.afiliado.questions.repository.QuestionDiscardRepository;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import backend.Backend;

@RunWith(StandInRunner.class)
public class QuestionActivityTest {

    /**
     * Backend returned by the login in logIn; the tests read its assistance count and last created
     * assistance to see what a send produced.
     */
    private Backend backend;

    @Before
    public void logIn() throws Exception {
        // Runs before every test, so each one starts logged in and holds the backend this call
        // returns.
        backend = Affiliate.loggedIn();
    }

    /**
     * A plumbing emergency (home, no vehicle) asks its questions before it is requested; the
     * answers go with the request, made where Ana stands, and she is taken to her active services.
     */
    @Test
    public void answersGoWithTheRequest() {
        // The count is taken before the screen opens, so the later wait for before + 1 detects
        // exactly the assistance this send creates, whatever the backend already held.
        int before = Affiliate.assistances(backend);
        // Service position 0, with the emergency prompt accepted, leads to the questions asked
        // before the request.
        QuestionActivity activity = questionsOf(0, R.id.button_accept_cancellation_of_assistance);
        // A RecyclerView has no child rows until it is laid out, so laidOut is applied before
        // getChildAt is read.
        RecyclerView questions = Affiliate.laidOut(activity.findViewById(R.id.AQ_recyclerview_questions));
        // The first row uses the CQL ids of a choice question, unlike the CQT text rows.
        assertEquals("¿Qué se dañó?", ((TextView) questions.getChildAt(0).findViewById(R.id.CQL_textview_question)).getText().toString());
        // The choice row holds its own nested RecyclerView of options, which needs its own layout
        // pass before its rows exist.
        RecyclerView options = Affiliate.laidOut(questions.getChildAt(0).findViewById(R.id.CQL_recyclerview_listoptions));
        // Picks the option at index 1; the assertions below expect its value, 12, stored under
        // question id 1.
        options.getChildAt(1).findViewById(R.id.CQO_radiobutton_option).performClick();
        ((EditText) questions.getChildAt(1).findViewById(R.id.CQT_edittext_question)).setText("Fuga bajo el lavaplatos");
        // Sending starts the request; the assertions after the wait check its body as the backend
        // recorded it.
        activity.findViewById(R.id.AQ_button_send).performClick();

        StandIn.until(() -> Affiliate.assistances(backend) == before + 1);
        JsonObject created = Affiliate.lastAssistance(backend);
        assertEquals("Plomería", created.get("servicio").getAsString());
        assertEquals("EME", created.get("prioridad_atencion").getAsString());
        assertEquals("12", created.getAsJsonObject("respuestas").get("1").getAsString());
        assertEquals("Fuga bajo el lavaplatos", created.getAsJsonObject("respuestas").get("2").getAsString());
        // The backend holds the latitude as a string, so it is parsed and compared with a 1e-9
        // tolerance.
        assertEquals(Affiliate.LATITUDE, Double.parseDouble(created.get("latitud").getAsString()), 1e-9);

        // The same accept button id answers the prompt shown once the request is made.
        Affiliate.answer(R.id.button_accept_cancellation_of_assistance);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DrawerActivity.class.getName(), next.getComponent().getClassName());
        // The drawer is asked, through the abrir extra, to open on the tracking section.
        assertEquals("seguimiento", next.getStringExtra("abrir"));
        assertTrue(activity.isFinishing());
    }

    /**
     * A locksmith is not an emergency for Ana: the service is then scheduled with the questions of
     * its schedule, which the screen asks the server for (under their own keys).
     */
    @Test
    public void scheduledServiceAsksTheQuestionsOfItsSchedule() {
        int before = Affiliate.assistances(backend);
        // Service position 1 with the prompt cancelled is the scheduled path, so this screen loads
        // its questions from the server.
        QuestionActivity activity = questionsOf(1, R.id.button_cancel_cancellation_of_assistance);
        RecyclerView questions = activity.findViewById(R.id.AQ_recyclerview_questions);
        // The questions arrive asynchronously, so the adapter is awaited to hold exactly one
        // before the list is laid out.
        StandIn.until(() -> questions.getAdapter().getItemCount() == 1);
        Affiliate.laidOut(questions);
        assertEquals("¿Cuántas cerraduras hay que cambiar?", ((TextView) questions.getChildAt(0).findViewById(R.id.CQT_textview_question)).getText().toString());
        ((EditText) questions.getChildAt(0).findViewById(R.id.CQT_edittext_question)).setText("2");
        activity.findViewById(R.id.AQ_button_send).performClick();

        StandIn.until(() -> Affiliate.assistances(backend) == before + 1);
        JsonObject created = Affiliate.lastAssistance(backend);
        assertEquals("Cerrajería", created.get("servicio").getAsString());
        // Compare with EME on the emergency path above: the prompt's answer decides the priority
        // sent.
        assertEquals("PRO", created.get("prioridad_atencion").getAsString());
        // The scheduled question's answer goes under key 3, its own id, not the keys 1 and 2 of
        // the emergency questions.
        assertEquals("2", created.getAsJsonObject("respuestas").get("3").getAsString());
    }

    /**
     * A date row recycled for an unanswered question shows its hint, not the date of the question
     * it held, and a recycled text row answers only its new question; the questions' cost
     * request, which the stand-in doesn't serve (HTTP 404), still answers its caller.
     */
    @Test
    public void recycledRowsKeepToTheirQuestionAndAFailedCostRequestAnswers() {
        Context app = RuntimeEnvironment.getApplication();
        // The adapter is built outside any activity, on the application context, with null and
        // false as its other arguments.
        QuestionAdapter adapter = new QuestionAdapter(app, null, false);
        Question answered = new Question(), open = new Question();
        // Both questions share the date-time type, so they share a view type and one holder can be
        // bound to each in turn.
        answered.type = open.type = Question.TYPE_DATETIME;
        // Only the first question has a date; the second has just a placeholder.
        answered.calendar = Calendar.getInstance();
        open.placeholder = "¿Cuándo?";
        adapter.replaceAll(Arrays.asList(answered, open));
        // A throwaway FrameLayout serves as parent; the holder is created for position 0's view
        // type.
        RecyclerView.ViewHolder row = adapter.createViewHolder(new FrameLayout(app), adapter.getItemViewType(0));
        // Binding position 0 and then 1 on the same holder is what recycling does.
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 1);
        // Empty text after the second binding shows the first question's date did not carry over
        // to the unanswered one.
        assertEquals("", ((EditText) row.itemView.findViewById(R.id.CQD_edittext_date)).getText().toString());

        // a text row recycled from one question to another writes what is typed to the second only
        Question first = new Question(), second = new Question();
        first.type = second.type = Question.TYPE_TEXT;
        adapter.replaceAll(Arrays.asList(first, second));
        // A fresh holder, because the previous one belongs to the date view type.
        row = adapter.createViewHolder(new FrameLayout(app), adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 1);
        ((EditText) row.itemView.findViewById(R.id.CQT_edittext_question)).setText("Fuga");
        // first.text stays null: the listener set for position 0 no longer writes once the holder
        // is rebound to position 1.
        assertEquals(null, first.text);
        assertEquals("Fuga", second.text);

        // Both callbacks add to the same list, so the wait below ends on whichever one is called.
        List<String> answers = new ArrayList<>();
        new QuestionDiscardRepository(app).sendCosts("hogar", 1, new ApiRestHelper.GeneralCallback() {
            @Override public void onSuccess(String message) { answers.add(message); }
            @Override public void onFailure(String error) { answers.add(error); }
        });
        StandIn.until(() -> !answers.isEmpty());
        // The failure path hands the caller the error_distinto text.
        assertEquals(app.getString(R.string.error_distinto), answers.get(0));
    }

    /** Taps that home service, answers "is it an emergency?" and opens the questions screen it leads to. */
    private static QuestionActivity questionsOf(int service, int emergencyAnswer) {
        // Affiliate.openFamily(1, 0) gives the drawer whose services are tapped by position.
        DrawerActivity drawer = Affiliate.openFamily(1, 0);
        Affiliate.service(drawer, service).performClick();
        Affiliate.answer(emergencyAnswer);
        // The question screen is started after the prompt is answered, so peek (which leaves the
        // intent queued) is polled, and getNextStartedActivity then takes it.
        StandIn.until(() -> shadowOf(drawer).peekNextStartedActivity() != null);
        Intent intent = shadowOf(drawer).getNextStartedActivity();
        assertEquals(QuestionActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<QuestionActivity> controller = Robolectric.buildActivity(QuestionActivity.class, intent);
        // Affiliate.at is applied to the instance before setup runs its lifecycle, so the screen
        // is created where that call places it.
        Affiliate.at(controller.get());
        return controller.setup().get();
    }
}
