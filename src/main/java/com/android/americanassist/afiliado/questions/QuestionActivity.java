/*
 * Collects the answers to a service request's questions and sends them, with the request data,
 * through ScheduleAssistanceRepository. onCreate reads the InformationAssistance and the scheduled
 * flag, settles the request's place, and lets QuestionPresenter fill the QuestionAdapter. A
 * scheduled service gets its questions from the server; any other uses the questions the
 * assistance already carries. Row events from the adapter store each answer on its Question or on
 * the shared InformationAssistance and refresh that row. The static Question fields mLatLng,
 * mOneEntity and mTwoEntity are shared with the rows: they are reset in initializeLocation and
 * changed by the map and entity pickers. sendAnswers reads everything at once.
 */
package com.android.americanassist.afiliado.questions;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.assistance.servicesgrid.model.InformationAssistance;
import com.android.americanassist.afiliado.dialogs.GeneralDialog;
import com.android.americanassist.afiliado.dialogs.model.Entity;
import com.android.americanassist.afiliado.dialogs.reference.EntitiesFragment;
import com.android.americanassist.afiliado.general.DrawerActivity;
import com.android.americanassist.afiliado.general.server.ApiRestHelper;
import com.android.americanassist.afiliado.general.server.GPSTracker;
import com.android.americanassist.afiliado.general.utils.ConfigUtils;
import com.android.americanassist.afiliado.general.utils.DialogUtils;
import com.android.americanassist.afiliado.questions.adapters.QuestionAdapter;
import com.android.americanassist.afiliado.questions.model.Option;
import com.android.americanassist.afiliado.questions.model.Question;
import com.android.americanassist.afiliado.schedules.ScheduleAssistanceRepository;
import com.android.americanassist.afiliado.schedules.model.ResponseValidateScheduleAssistance;
import com.android.americanassist.afiliado.selectlocation.SelectLocationDialog;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Asks the questions of the service being requested and sends the answers with the request.
 * A scheduled service ("la_asistencia_es_programada") asks the questions of its schedule, read
 * from the server; any other shows the questions its request came back with. The request goes
 * at the place chosen on the map, or at the user's position when there is none yet.
 */
public class QuestionActivity extends AppCompatActivity implements QuestionsContract.View,
        QuestionAdapter.QuestionsAdapterCallback, QuestionEvent {

    /**
     * One request code serves both the camera permission request and the camera activity, so both
     * results are matched by it.
     */
    private static final int REQUEST_PICTURE = 1;

    private QuestionsContract.Presenter mPresenter;
    private QuestionAdapter mQuestionAdapter;
    private InformationAssistance mInformationAssistance;
    /**
     * Chooses which Question fields are read: the schedule ones (typeSchedule, isRequiredSchedule,
     * questionSchedule) when true, and the plain ones otherwise; the adapter gets the same flag.
     */
    private boolean mScheduled;
    private MaterialDialog mMaterialProgressBar;
    /**
     * Row that asked for a picture; it is set before the camera or permission request starts and
     * is read when the picture comes back.
     */
    private int mPicturePosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);

        mInformationAssistance = getIntent().getParcelableExtra(INFORMATION_ASSISTANCE);
        mScheduled = getIntent().getBooleanExtra("la_asistencia_es_programada", false);
        // Runs before the adapter is created, so the static place and entity values the rows read
        // are already set; it needs the InformationAssistance extra to be present.
        initializeLocation();

        mMaterialProgressBar = DialogUtils.getProgressBar(this, getString(R.string.cargando));
        // Not cancelable, so the user can't dismiss it while a request is being sent.
        mMaterialProgressBar.setCancelable(false);

        RecyclerView recyclerView = findViewById(R.id.AQ_recyclerview_questions);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mQuestionAdapter = new QuestionAdapter(this, this, mScheduled);
        recyclerView.setAdapter(mQuestionAdapter);

        findViewById(R.id.AQ_button_send).setOnClickListener(v -> sendAnswers());

        setPresenter(new QuestionPresenter(this, this));
        // A scheduled service loads its questions by the assistance id extra; any other uses the
        // questions already carried by the InformationAssistance.
        if (mScheduled) {
            mPresenter.getQuestions(getIntent().getStringExtra("identificación_de_la_asistencia"));
        } else {
            mPresenter.getQuestionsNormal(mInformationAssistance.getQuestions());
        }
    }

    /**
     * Takes the place and entities picked on the map when the request comes from it; otherwise
     * the place is the user's position. Direction questions show that place.
     */
    private void initializeLocation() {
        // The entity fields are static and outlive this screen, so they are reset here to keep a
        // previous request's picks from showing.
        Question.mOneEntity = new Entity();
        Question.mTwoEntity = new Entity();
        Intent intent = getIntent();
        // Only the latitude extra is checked. When it is present, the longitude, address and both
        // entities are also taken from the map's intent, and a missing longitude reads as 0.
        if (intent.hasExtra(SelectLocationDialog.LOCATION_LATITUDE)) {
            mInformationAssistance.setLatitude(String.valueOf(intent.getDoubleExtra(SelectLocationDialog.LOCATION_LATITUDE, 0)));
            mInformationAssistance.setLongitude(String.valueOf(intent.getDoubleExtra(SelectLocationDialog.LOCATION_LONGITUDE, 0)));
            mInformationAssistance.setAddress(intent.getStringExtra(SelectLocationDialog.DIRECTION));
            mInformationAssistance.setEntity1(intent.getStringExtra("entity_one"));
            mInformationAssistance.setEntity2(intent.getStringExtra("entity_two"));
        } else if (!ConfigUtils.validateString(mInformationAssistance.getLatitude())) {
            GPSTracker gpsTracker = new GPSTracker(this);
            if (gpsTracker.canGetLocation()) {
                mInformationAssistance.setLatitude(String.valueOf(gpsTracker.getLatitude()));
                mInformationAssistance.setLongitude(String.valueOf(gpsTracker.getLongitude()));
            }
        }
        // A valid latitude is parsed together with its longitude, so latitude "10.5" with
        // longitude "-20.25" gives LatLng(10.5, -20.25); without one the point is (0, 0), which
        // onDirectionClicked treats as no place.
        if (ConfigUtils.validateString(mInformationAssistance.getLatitude())) {
            Question.mLatLng = new LatLng(Double.parseDouble(mInformationAssistance.getLatitude()),
                    Double.parseDouble(mInformationAssistance.getLongitude()));
        } else {
            Question.mLatLng = new LatLng(0, 0);
        }
    }

    @Override
    public void setPresenter(QuestionsContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void displayQuestions(List<Question> data) {
        mQuestionAdapter.replaceAll(data);
    }

    @Override
    public void displayError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void isLoading(boolean isLoading) {
        if (isLoading) {
            mMaterialProgressBar.show();
        } else {
            mMaterialProgressBar.dismiss();
        }
    }

    /**
     * Takes the picture with the camera, once the camera permission is granted.
     */
    @Override
    public void onImageClicked(int position) {
        mPicturePosition = position;
        // Without the camera permission, the permission is requested first, and the camera is
        // started from onRequestPermissionsResult once it is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_PICTURE);
        } else {
            // No output file is given to ACTION_IMAGE_CAPTURE, so the camera returns a small
            // bitmap in the "data" extra, which onActivityResult reads.
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_PICTURE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, as when the request is interrupted, counts as refused and
        // shows the error message.
        if (requestCode == REQUEST_PICTURE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_PICTURE);
        } else if (requestCode == REQUEST_PICTURE) {
            displayError(getString(R.string.no_se_puede_ejecutar_la_accion));
        }
    }

    /**
     * The camera's picture becomes the answer of the question that asked for it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture, another request code or a result without extras leaves the
        // question's picture as it was.
        if (requestCode != REQUEST_PICTURE || resultCode != RESULT_OK || data == null || data.getExtras() == null) {
            return;
        }
        Bitmap picture = (Bitmap) data.getExtras().get("data");
        Question question = mQuestionAdapter.data.get(mPicturePosition);
        // The file name depends only on the question id, so question "7" always writes
        // pregunta_7.jpg in the cache directory, and a new picture replaces the old one.
        File file = new File(getCacheDir(), "pregunta_" + question.id + ".jpg");
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            // The question gets the file only after the JPEG, at quality 90, has been written; an
            // IOException leaves the previous picture in place.
            question.filePicture = file;
            mQuestionAdapter.notifyItemChanged(mPicturePosition);
        } catch (IOException e) {
            e.printStackTrace();
            displayError(getString(R.string.algo_salio_mal_intentalo_nuevamente));
        }
    }

    @Override
    public void onDateClicked(int position) {
        Question question = mQuestionAdapter.data.get(position);
        // A copy of the stored date, or the current time when none is set, seeds both pickers. The
        // question's value changes only when a time is picked, so cancelling either dialog keeps
        // the earlier answer.
        Calendar calendar = question.calendar != null ? (Calendar) question.calendar.clone() : Calendar.getInstance();
        new DatePickerDialog(this, (datePicker, year, month, day) -> {
            // DatePickerDialog gives a zero-based month, the same base Calendar.set expects, so it
            // is passed unchanged.
            calendar.set(year, month, day);
            new TimePickerDialog(this, (timePicker, hour, minute) -> {
                // The time picker uses the 24-hour view; seconds keep their seeded value, but
                // sendAnswers formats only hours and minutes.
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                question.calendar = calendar;
                mQuestionAdapter.notifyItemChanged(position);
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Lets the user pick the place of the assistance on the map.
     */
    @Override
    public void onDirectionClicked(int position) {
        SelectLocationDialog dialog = new SelectLocationDialog();
        // A latitude of exactly 0.0, the value initializeLocation sets when no place is known,
        // opens the map without a starting point.
        dialog.initialLatLng(Question.mLatLng.latitude != 0.0 ? Question.mLatLng : null, true);
        dialog.setCustomTittle(getString(R.string.ubicacion_asistencia));
        dialog.setInformationAssistance(mInformationAssistance);
        dialog.setSelectLatLngListener((location, directionStr, reference, entity1, entity2) -> {
            // A null location shows a retry message and keeps the earlier place and entities.
            if (location != null) {
                Question.mLatLng = location;
                mInformationAssistance.setLatitude(String.valueOf(location.latitude));
                mInformationAssistance.setLongitude(String.valueOf(location.longitude));
                mInformationAssistance.setAddress(directionStr);
                // Within this screen the reference text is set only here; otherwise it keeps
                // whatever the InformationAssistance arrived with.
                mInformationAssistance.setReference(reference);
                mInformationAssistance.setEntity1(entity1);
                mInformationAssistance.setEntity2(entity2);
                mQuestionAdapter.notifyItemChanged(position);
            } else {
                displayError(getString(R.string.vuelve_intentar));
            }
        });
        dialog.show(getSupportFragmentManager().beginTransaction(), SelectLocationDialog.TAG);
    }

    @Override
    public void onEntityOneClicked(int position) {
        EntitiesFragment entitiesFragment = new EntitiesFragment();
        entitiesFragment.fillEntities(1, 0);
        entitiesFragment.setListener(item -> {
            if (item == null) return;
            // The second entity belongs to the first, so a new first entity clears it.
            if (Question.mOneEntity == null || !item.getId().equals(Question.mOneEntity.getId())) {
                Question.mTwoEntity = new Entity();
                mInformationAssistance.setEntity2("");
            }
            Question.mOneEntity = item;
            // The static entity shown by the rows and the id sent in the request are updated
            // together.
            mInformationAssistance.setEntity1(item.getId());
            mQuestionAdapter.notifyItemChanged(position);
        });
        entitiesFragment.show(getSupportFragmentManager().beginTransaction(), EntitiesFragment.TAG);
    }

    @Override
    public void onEntityTwoClicked(Question question, int position, int entityOneId) {
        EntitiesFragment entitiesFragment = new EntitiesFragment();
        entitiesFragment.fillEntities(2, entityOneId);
        entitiesFragment.setListener(item -> {
            if (item == null) return;
            Question.mTwoEntity = item;
            // The second entity's id goes straight into the request data; the first entity is left
            // as it is.
            mInformationAssistance.setEntity2(item.getId());
            mQuestionAdapter.notifyItemChanged(position);
        });
        entitiesFragment.show(getSupportFragmentManager().beginTransaction(), EntitiesFragment.TAG);
    }

    /**
     * Sends the request with one part per answer ("respuestas[id]", pictures as "imagenes[id]").
     * A required question without an answer stops the sending.
     */
    private void sendAnswers() {
        // Answers are gathered in adapter order; the first required question found without an
        // answer stops the loop, and nothing is sent.
        List<MultipartBody.Part> answers = new ArrayList<>();
        for (Question question : mQuestionAdapter.data) {
            String type = mScheduled ? question.typeSchedule : question.type;
            String required = mScheduled ? question.isRequiredSchedule : question.isRequired;
            String answer = null;
            // A picture is sent as its own file part under imagenes[id]. Its file name is set as
            // the answer only so the required check below sees it, and no respuestas part follows.
            if (Question.TYPE_IMAGE.equals(type)) {
                if (question.filePicture != null) {
                    answers.add(MultipartBody.Part.createFormData("imagenes[" + question.id + "]", question.filePicture.getName(),
                            RequestBody.create(MediaType.parse("image/jpeg"), question.filePicture)));
                    answer = question.filePicture.getName();
                }
            } else if (Question.TYPE_LIST.equals(type)) {
                if (question.questionOptions != null) {
                    // Every selected option overwrites answer, so with options a and b both
                    // selected, the id of b is sent.
                    for (Option option : question.questionOptions) {
                        if (option.selected) answer = option.id;
                    }
                }
            } else if (Question.TYPE_DATETIME.equals(type)) {
                if (question.calendar != null) {
                    // Locale.US keeps the digits Western whatever the device language; a pick of
                    // 21:05 on day 5 formats as yyyy-MM-05 21:05, on the 24-hour clock.
                    answer = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(question.calendar.getTime());
                }
            } else if (Question.TYPE_DIRECTION.equals(type)) {
                // A direction question answers with the request's address, which is shared by
                // every direction question rather than kept per row.
                answer = mInformationAssistance.getAddress();
            } else {
                answer = question.text;
            }
            // The answer is trimmed before validateString checks it. When the check fails, a
            // required question shows its own text in the error and ends sendAnswers, while an
            // optional one is skipped with no part.
            if (!ConfigUtils.validateString(answer == null ? null : answer.trim())) {
                if (ConfigUtils.validateString(required)) {
                    displayError(getString(R.string.campo_obligatorio) + ": " + (mScheduled ? question.questionSchedule : question.question));
                    return;
                }
                continue;
            }
            if (!Question.TYPE_IMAGE.equals(type)) {
                // Every other answered question, including list, date and direction ones, becomes
                // one text part under respuestas[id].
                answers.add(MultipartBody.Part.createFormData("respuestas[" + question.id + "]", answer));
            }
        }

        // The vehicle data and the used-vehicle flag are read from PamData and sent with the
        // request; the flag is sent as the text "true" or "false".
        SharedPreferences prefs = getSharedPreferences("PamData", Context.MODE_PRIVATE);
        String dataNewVehicle = prefs.getString("data_new_vehicle", "");
        String usedVehicle = String.valueOf(prefs.getBoolean("used_vehicle", false));
        InformationAssistance ia = mInformationAssistance;

        // The blocking progress dialog shows until one of the three callbacks hides it.
        isLoading(true);
        // The values are passed positionally to the repository as form parts, one of them always
        // empty; part() turns each null into an empty field.
        new ScheduleAssistanceRepository(this).sendScheduleAssistance(part(ia.getIdProgramService()),
                part(ia.getIsAccident()), part(ia.getLatitude()), part(ia.getLongitude()), part(ia.getAddress()),
                part(ia.getReference()), part(ia.getIdService()), part(""), part(ia.getEntity1()),
                part(ia.getEntity2()), part(ia.getCosts()), part(ia.getIdCar() != null ? ia.getIdCar() : ""),
                part(ia.getDateProgram()), part(ia.getHourProgram() + ""), answers, part(ia.getPaymentType()),
                part(dataNewVehicle), part(usedVehicle),
                new ApiRestHelper.SendAnswerQuestionsAndScheduleAssistanceCallback() {
                    @Override
                    public void onSuccess(ResponseValidateScheduleAssistance response) {
                        isLoading(false);
                        // The saved vehicle data is reset to "[]" and the flag to false only after
                        // success, so a failed request keeps them for another try.
                        prefs.edit().putString("data_new_vehicle", "[]").putBoolean("used_vehicle", false).apply();
                        displayDialogSuccess(response.message);
                    }

                    @Override
                    public void onFailureWithErrorCode(String error, int codeError) {
                        isLoading(false);
                        displayError(error);
                    }

                    @Override
                    public void onFailure(String error) {
                        isLoading(false);
                        displayError(error);
                    }
                });
    }

    private RequestBody part(String value) {
        // A null value is sent as an empty string, so every field is present in the form even when
        // the assistance lacks it.
        return RequestBody.create(MultipartBody.FORM, value == null ? "" : value);
    }

    /**
     * The request is registered: its button opens the active services.
     */
    private void displayDialogSuccess(String message) {
        new GeneralDialog(this)
                .dialogType("exito_una_opcion")
                .tittle(getString(R.string.muy_bien))
                .message(message)
                .onDialogOneOption(() -> {
                    // The drawer screen is opened with "abrir" set to "seguimiento", and finish()
                    // closes this screen so Back doesn't return to the sent form.
                    Intent intent = new Intent(this, DrawerActivity.class);
                    intent.putExtra("abrir", "seguimiento");
                    startActivity(intent);
                    finish();
                })
                .show();
    }
}
