/*
 * Runs a survey for one assistance. It fetches the survey questions through QuizRepository, builds
 * one answer widget per question inside the content layout, checks and gathers the answers into a
 * JSON array, and sends them. preguntas and answerViews are index-aligned lists filled by
 * getChoices and showQuestions, and respuestas() reads both by the same index. A successful send,
 * or confirming the cancel dialog, clears the survey flag and the stored assistance id in the
 * "PamData" preferences before the screen closes. Each onResume also checks the affiliate's
 * session and, when it has expired, wipes local data and returns to login.
 */
package com.android.americanassist.afiliado.quiz;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.dialogs.GeneralDialog;
import com.android.americanassist.afiliado.general.BaseActivity;
import com.android.americanassist.afiliado.general.DrawerActivity;
import com.android.americanassist.afiliado.general.server.ApiRestHelper;
import com.android.americanassist.afiliado.general.services.CoordinatesService;
import com.android.americanassist.afiliado.general.utils.ConfigUtils;
import com.android.americanassist.afiliado.login.LoginActivity;
import com.android.americanassist.afiliado.quiz.model.AnswersQuizResponse;
import com.android.americanassist.afiliado.quiz.model.GetQuestionsQuizResponse;
import com.android.americanassist.afiliado.quiz.model.QuestionQuiz;
import com.android.americanassist.afiliado.quiz.model.Respuesta;
import com.android.americanassist.afiliado.quiz.model.Valore;
import com.android.americanassist.afiliado.user.repository.UserStatusRepository;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class EncuestaActivity extends BaseActivity {

    public static String SURVEY_NOTIFICATION = "abrir_encuesta";

    LinearLayout content;

    Button mCanceledPollButton;

    Button mSendPollButton;

    /**
     * Taken when the activity is constructed and used only to build the cancel dialog.
     */
    Context context = EncuestaActivity.this;

    /**
     * getChoices replaces this list with the fetched one, so it becomes null if the response
     * carries no list.
     */
    List<QuestionQuiz> preguntas = new ArrayList<>();

    SharedPreferences prefs;
    String country, idAsistencia;
    ProgressDialog mProgressDialog;

    /**
     * Holds the answer widgets in question order. respuestas() pairs entry i here with
     * preguntas.get(i). A question of unknown type holds null here, so the pairing stays.
     */
    private ArrayList<View> answerViews = new ArrayList<>();

    QuizRepository mQuizRepository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_encuesta);
        ConfigUtils.personalizedActionBar(this, getSharedPreferences("PamData", MODE_PRIVATE));
        ButterKnife.bind(this);

        setTitle(getString(R.string.encuesta));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initWidget();
    }

    /**
     * This runs on every return to the screen, so an expired session is caught even after the
     * survey has loaded.
     */
    @Override public void onResume() {

        super.onResume();

        UserStatusRepository userStatusRepository = new UserStatusRepository(getBaseContext());

        userStatusRepository.getStateAffiliate(new ApiRestHelper.GetUserStateCallback() {
            @Override public void onSuccess(String currentState) {

            }

            @Override public void onExpiredSession(String message) {

                Toast.makeText(EncuestaActivity.this, message, Toast.LENGTH_LONG).show();

                SharedPreferences preferences = getSharedPreferences("PamData", MODE_PRIVATE);

                // clear() wipes every key, including "usuario", which was removed just before.
                // user_active is written after the clear so that it survives as "No". The location
                // service is stopped before login opens, and finish() takes the survey off the
                // back stack.
                preferences.edit().remove("usuario").apply();

                preferences.edit().clear().apply();

                preferences.edit().putString("user_active", "No").apply();

                Intent loginIntent = new Intent(getBaseContext(), LoginActivity.class);

                stopService(new Intent(EncuestaActivity.this, CoordinatesService.class));

                startActivity(loginIntent);

                finish();

            }
        });
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The up arrow asks for confirmation instead of leaving at once. super still runs for
        // every item.
        if (id == android.R.id.home) {
            displayDialogCanceledPoll();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context in the stored language. Every getString in this activity then
        // resolves in that language, including the spinner placeholder that respuestas() compares
        // against.
        super.attachBaseContext(ConfigUtils.setLocale(this, ConfigUtils.getLanguage(newBase),
                false, newBase));
    }

    private void initWidget(){

        mCanceledPollButton = findViewById(R.id.buttonCanceled);

        mSendPollButton = findViewById(R.id.responder);

        mQuizRepository = new QuizRepository(EncuestaActivity.this);

        content = findViewById(R.id.content);

        prefs = getSharedPreferences("PamData", MODE_PRIVATE);

        // Without extras, no questions are loaded and the buttons get no listeners.
        if (getIntent().getExtras() == null) {
            return;
        }

        // idAsistencia names the assistance the answers are sent for. country is null when the key
        // is absent.
        idAsistencia = getIntent().getExtras().getString("idAsistencia");

        country = prefs.getString("country", null);

        // Questions load asynchronously while the buttons are wired at once. A tap on send before
        // the reply arrives finds preguntas empty and only shows the no-answers message.
        getChoices();

        mSendPollButton.setOnClickListener(view -> {

            respuestas();

        });

        mCanceledPollButton.setOnClickListener(view -> {

            displayDialogCanceledPoll();

        });
    }

    /**
     * Reads each widget in answerViews and pairs it with the question at the same index. The first
     * star or list question left unanswered shows a message and stops the whole send, before any
     * dialog appears or any request is made.
     */
    private void respuestas() {
        ArrayList<Respuesta> respuestas = new ArrayList<>();
        if (preguntas != null) {
            if(preguntas.size() > 0){

                for (int i = 0; i < answerViews.size(); i++) {
                    QuestionQuiz pregunta = preguntas.get(i);
                    String respuesta = "";
                    switch (pregunta.getTipo()) {

                        case "estrella":
                            // The rating is cast to an int, so with step size 1 a rating of 3.0
                            // becomes "3". A rating of 0 counts as unanswered.
                            respuesta = ((int) ((RatingBar) answerViews.get(i)).getRating()) + "";
                            if (respuesta.equals("0")) {
                                Toast.makeText(this, getString(R.string.estrella_puntuacion), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            break;
                        case "lista":
                            // Position 0 of each spinner is the placeholder added in
                            // createSpinner. The check matches only when the selected Valore's
                            // toString equals that placeholder text, ignoring case.
                            respuesta = ((Spinner) answerViews.get(i)).getSelectedItem().toString();
                            if (respuesta.equalsIgnoreCase(getString(R.string.seleccione_opcion))) {
                                Toast.makeText(this, getString(R.string.seleccione_una_opcion), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            break;
                        case "texto":
                            // Text answers are not checked, so an empty description is sent as an
                            // empty string.
                            respuesta = ((TextView) answerViews.get(i)).getText().toString();
                            break;
                        case "compartir":
                            respuesta = ((Button) answerViews.get(i)).getText().toString();
                            break;
                        // An unknown tipo still adds a Respuesta with an empty answer, which keeps
                        // one entry per question.
                        default:
                            break;
                    }

                    respuestas.add(new Respuesta(pregunta.getId(), respuesta, pregunta.getTipo()));
                }

                Gson gson = new Gson();
                // The TypeToken gives Gson the list's element type, so the result is a JSON array
                // of Respuesta objects.
                JsonElement fileArray = gson.toJsonTree(respuestas, new TypeToken<List<Respuesta>>() {}.getType());
                if (!fileArray.isJsonArray()) {
                    Toast.makeText(getBaseContext(), R.string.error_cargando_respuestas, Toast.LENGTH_SHORT).show();
                }

                JsonArray finalArray = fileArray.getAsJsonArray();
                // The progress dialog must exist before sendAnswers runs, because both of its
                // callbacks dismiss mProgressDialog.
                showDialog();

                sendAnswers(country, idAsistencia, finalArray.toString());

            } else {
                Toast.makeText(this, R.string.no_hay_respuestas_disponibles, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, R.string.no_hay_respuestas_disponibles, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Each call creates a new dialog and replaces the earlier reference.
     */
    private void showDialog() {

        mProgressDialog = new ProgressDialog(this);

        mProgressDialog.setTitle(getString(R.string.cargando));

        mProgressDialog.show();
    }

    public void getChoices(){

        mQuizRepository.getQuestions(new ApiRestHelper.QuizQuestionsCallback() {
            @Override public void onSuccess(GetQuestionsQuizResponse getQuestionsQuizResponse) {

                // preguntas is set before the widgets are built, so its indexes line up with the
                // entries showQuestions adds to answerViews.
                preguntas = getQuestionsQuizResponse.questionQuizList;

                showQuestions(getQuestionsQuizResponse.questionQuizList);

            }

            @Override public void onFailure(String message) {

                Toast.makeText(EncuestaActivity.this, message, Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Each question adds a header, its answer widget and a divider. An unknown tipo adds only the
     * header and the divider, and null in answerViews.
     */
    private void showQuestions(List<QuestionQuiz> questionQuizzes) {
        content.removeAllViews();
        if (questionQuizzes != null) {
            for (QuestionQuiz questionQuiz: questionQuizzes) {
                TextView question = createQuestionHeader(questionQuiz.getPregunta());
                content.addView(question);
                switch (questionQuiz.getTipo()) {

                    case "estrella":
                        // rango must be a decimal integer string: "5" gives five stars, and
                        // Integer.parseInt throws on anything else. The tag stores the question
                        // id, but respuestas() reads the id from preguntas.
                        RatingBar ratingStar = createRatingBar(Integer.parseInt(questionQuiz.getRango()));
                        ratingStar.setTag(questionQuiz.getId());
                        ratingStar.setStepSize(1);
                        answerViews.add(ratingStar);
                        content.addView(ratingStar);
                        break;

                    case "lista":
                        Spinner spinner = createSpinner(questionQuiz.getValores());
                        spinner.setTag(questionQuiz.getId());
                        answerViews.add(spinner);
                        content.addView(spinner);
                        break;

                    case "texto":
                        EditText description = createEditText();
                        description.setTag(questionQuiz.getId());
                        answerViews.add(description);
                        content.addView(description);
                        break;

                    case "compartir":
                        Button share = createButton();
                        share.setTag(questionQuiz.getId());
                        answerViews.add(share);
                        content.addView(share);
                        break;

                    default:
                        answerViews.add(null);
                        break;
                }
                View divider = createDivider();
                content.addView(divider);
            }
        } else {
            Toast.makeText(this, getString(R.string.sin_preguntas_encuesta), Toast.LENGTH_SHORT).show();
        }
    }

    private TextView createQuestionHeader(String question) {
        TextView header = new TextView(this);
        header.setText(question);
        header.setTextColor(getResources().getColor(R.color.body_text_2));
        header.setTextSize(TypedValue.COMPLEX_UNIT_SP,16f);
        return header;
    }

    /**
     * The rating_bar layout is inflated with no parent, so setLayoutParams supplies the
     * wrap-content size a parent would otherwise provide.
     */
    private RatingBar createRatingBar(int cantidad) {
        LayoutInflater inflater = (LayoutInflater) this.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RatingBar ratingBar = (RatingBar) inflater.inflate(R.layout.rating_bar, null);
        ratingBar.setNumStars(cantidad);
        ratingBar.setLayoutParams(params);
        return ratingBar;
    }

    private View createDivider() {
        View divider = new View(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        params.setMargins(10, 20, 10, 20);
        divider.setLayoutParams(params);
        divider.setBackgroundColor(getResources().getColor(R.color.body_text_2));
        return divider;
    }

    private Spinner createSpinner(ArrayList<Valore> valores) {
        ArrayList<Valore> valoresList = new ArrayList<>();

        // The placeholder goes first, so the spinner starts on it and a real choice has to be
        // made. The placeholder carries id "0". A null valores makes addAll throw.
        valoresList.add(new Valore("0", getString(R.string.seleccione_opcion)));
        valoresList.addAll(valores);

        Spinner spinner =  new Spinner(this);

        ArrayAdapter<Valore> adapter = new ArrayAdapter<Valore>(this, android.R.layout.simple_spinner_dropdown_item, valoresList);
        spinner.setAdapter(adapter);
        return spinner;

    }

    private EditText createEditText() {
        LayoutInflater inflater = (LayoutInflater) this.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        EditText  editText = (EditText) inflater.inflate(R.layout.edit_text, null);
        editText.setHint(R.string.descripcion);
        return editText;
    }

    private Button createButton() {
        LayoutInflater inflater = (LayoutInflater) this.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Tapping the button opens the system share sheet with a fixed plain-text store link. The
        // button's displayed text is what respuestas() records as the answer.
        Button button = (Button) inflater.inflate(R.layout.button_style, null);
        button.setHint(R.string.descripcion);
        button.setOnClickListener(view -> {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.americanassist.afiliado");
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
        });
        return button;
    }

    /**
     * On success the survey flag and id are cleared and DrawerActivity opens with
     * FLAG_ACTIVITY_CLEAR_TOP, which closes any activities above an existing DrawerActivity in the
     * task. On failure only the progress dialog closes, so the user stays on the survey and can
     * send again.
     */
    public void sendAnswers(String country, String idasistencia, String respuestas){
        mQuizRepository.sendAnswersQuiz(idasistencia, respuestas, new ApiRestHelper.QuizAnswersCallback() {
            @Override
            public void onSuccess(AnswersQuizResponse response) {
                mProgressDialog.dismiss();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("encuesta", false);
                editor.putString("idAsistencia", "");
                editor.apply();

                Intent intent = new Intent(getBaseContext(), DrawerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(String message) {
                mProgressDialog.dismiss();
            }
        });
    }

    /**
     * Confirming clears the same survey flag and id as a successful send, then closes without
     * sending. Cancelling keeps the survey open. runOnUiThread posts the show to the UI thread
     * when this is called from another thread.
     */
    private void displayDialogCanceledPoll(){

        GeneralDialog dialog = new GeneralDialog(context);

        dialog
                .dialogType("urgente_dos_opciones")
                .tittle(getString(R.string.cerrar_encuesta))
                .message(getString(R.string.estas_seguro_cerrar_encuesta))
                .onDialogTwoOption(new ApiRestHelper.GeneralDialogTwoOptionCallback() {
                    @Override
                    public void onAccept() {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("encuesta", false);
                        editor.putString("idAsistencia", "");
                        editor.apply();
                        finish();
                    }

                    @Override
                    public void onCancel() {
                    }
                });

        runOnUiThread(dialog::show);
    }

}
