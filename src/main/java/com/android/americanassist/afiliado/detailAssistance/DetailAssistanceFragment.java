/*
 * Shows the detail of one assistance as a list of fields and lets the user answer some of them
 * with a photo, a date and hour, or a map point. On creation it builds its presenter, reads the
 * assistance id and country from the "PamData" preferences and asks the presenter to load them.
 * The presenter answers through isLoading, displayAssistanceInformation and displayError. Taps on
 * rows come back from the adapter through its callback interface and open the camera, a
 * date-then-time picker chain or the coordinate map. The picked moment lives in
 * calendarSelectedDate, which onDateClicked must create before onDateSet and onTimeSet write to
 * it.
 */
package com.android.americanassist.afiliado.detailAssistance;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.beneficiary.coordinates.MapGetCoordinateActivity;
import com.android.americanassist.afiliado.detailAssistance.adapter.DetailAssistanceAdapter;
import com.android.americanassist.afiliado.detailAssistance.model.DetailAssistanceResponse;
import com.android.americanassist.afiliado.dialogs.GeneralDialog;
import com.android.americanassist.afiliado.general.BaseActivity;
import com.android.americanassist.afiliado.general.DrawerActivity;
import com.android.americanassist.afiliado.general.utils.DialogUtils;
import com.android.americanassist.afiliado.general.utils.Functions;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.io.File;
import java.util.Calendar;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class DetailAssistanceFragment extends Fragment implements DetailAssistanceAdapter.DetailAssistanceAdapterCallback, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, DetailAssistanceContract.View {

    /**
     * Request code for the camera intent started in openCamera; the map screen uses 12.
     */
    private static int PHOTO_CODE = 5;
    RecyclerView mListQuestionsrecyclerView;
    MaterialDialog mMaterialDialog;
    /**
     * Adapter position of the row whose photo is being taken; -1 until an image row is tapped.
     */
    int viewPositionImage = -1;
    DetailAssistanceContract.Presenter mPresenter;
    protected LinearLayoutManager linearLayoutManager;
    private DetailAssistanceAdapter mDetailAssistanceAdapter;
    /**
     * Path handed to the camera as its output file; replaced on each openCamera call.
     */
    private String mPath;
    /**
     * Media type given to every photo part built by generateFilesMultipart.
     */
    private final MediaType MEDIA_TYPE_IMAGE = MediaType.parse("image/jpg");
    /**
     * Date and time being picked: created in onDateClicked, then filled in by onDateSet and
     * onTimeSet in that order.
     */
    protected Calendar calendarSelectedDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_detail_assistance, container, false);
        ButterKnife.bind(this, root);
        // The presenter must exist before initializeWidget, which calls it to start loading.
        setPresenter(new DetailAssistancePresenter(getContext(), this));
        mListQuestionsrecyclerView = root.findViewById(R.id.recycler_view_list_fields);
        // initializeWidget needs both the recycler view found above and the presenter.
        initializeWidget();
        return root;
    }

    @Override
    public void onImageClicked(int position) {
        // Remembers which row asked for the photo before handing over to the camera.
        this.viewPositionImage = position;
        openCamera();
    }

    @Override
    public void onDateClicked(int position) {
        // Starts from the current moment, so the picker opens on today's date.
        calendarSelectedDate = Calendar.getInstance();
        DatePickerDialog.newInstance(this, calendarSelectedDate.get(Calendar.YEAR),
                calendarSelectedDate.get(Calendar.MONTH),
                calendarSelectedDate.get(Calendar.DAY_OF_MONTH)).show(getActivity().getSupportFragmentManager(), "Datepickerdialog");
    }

    @Override
    public void onDirectionClicked(int position) {
        Intent intent = new Intent(getActivity(), MapGetCoordinateActivity.class);
        // The picked coordinate comes back under request code 12.
        startActivityForResult(intent, 12);
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Writes the chosen day into the calendar from onDateClicked, then chains into the time
        // picker, opened at the calendar's current hour, minute and second in 24-hour mode.
        calendarSelectedDate.set(Calendar.YEAR, year);
        calendarSelectedDate.set(Calendar.MONTH, monthOfYear);
        calendarSelectedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        TimePickerDialog.newInstance(this, calendarSelectedDate.get(Calendar.HOUR_OF_DAY), calendarSelectedDate.get(Calendar.MINUTE), calendarSelectedDate.get(Calendar.SECOND), true).show(getActivity().getSupportFragmentManager(), "Timepickerdialog");
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        calendarSelectedDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendarSelectedDate.set(Calendar.MINUTE, minute);
        calendarSelectedDate.set(Calendar.SECOND, second);
        // Ends the date-then-time selection by redrawing the list.
        mDetailAssistanceAdapter.notifyDataSetChanged();
    }

    @Override
    public void isLoading(boolean isLoading) {
        // The dialog comes from initializeWidget and is non-cancelable, so only isLoading(false)
        // closes it.
        if (isLoading) {
            mMaterialDialog.show();
        } else {
            mMaterialDialog.dismiss();
        }
    }

    @Override
    public void displayError(String message) {
        showDialogCustomError(message);
    }

    @Override
    public void displayAssistanceInformation(DetailAssistanceResponse detailAssistanceResponse) {
        // Swaps the whole field list for the server's assistanceDetail list.
        mDetailAssistanceAdapter.replaceAll(detailAssistanceResponse.assistanceDetail);
        mDetailAssistanceAdapter.notifyDataSetChanged();
    }

    @Override
    public void setPresenter(DetailAssistanceContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    /**
     * Hooks the adapter to the list, then, only while a context and activity are present, flags
     * the host for notifications, builds the loading dialog and starts the load. The dialog is
     * built before the presenter call because the presenter calls isLoading(true) at once, which
     * shows it.
     */
    public void initializeWidget() {
        linearLayoutManager = new LinearLayoutManager(getActivity());
        mDetailAssistanceAdapter = new DetailAssistanceAdapter(getContext(), this);
        mListQuestionsrecyclerView.setLayoutManager(linearLayoutManager);
        mListQuestionsrecyclerView.setAdapter(mDetailAssistanceAdapter);

        if (getContext() != null && getActivity() != null) {
            ((DrawerActivity) getActivity()).displayNotifications = true;
            ((BaseActivity) getActivity()).statusBellIcon();

            mMaterialDialog = DialogUtils.getProgressBar(getContext(), getString(R.string.cargando));
            mMaterialDialog.setCancelable(false);

            SharedPreferences preferences = getContext().getSharedPreferences("PamData", Context.MODE_PRIVATE);
            // Both the assistance id and the country must be non-empty; if either is missing (read
            // as "") no request is made and a short toast asks the user to retry.
            if (!preferences.getString("id_asistencia", "").isEmpty() && !preferences.getString("country", "").isEmpty()) {
                mPresenter.getAssistanceInformation(preferences.getString("id_asistencia", ""),
                        preferences.getString("country", ""));
            } else {
                Toast.makeText(getContext(), R.string.error_por_favor_vuelve_a_intentar, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Makes the "Afiliado/" folder under external storage if needed and starts the camera with a
     * new file there as its output. If Functions.checkPermission returns true the method stops
     * before touching storage; if the folder can be neither found nor made, nothing is launched.
     */
    private void openCamera() {
        boolean permisos = Functions.checkPermission(getActivity());
        if (permisos) return;

        File file = new
                File(Environment.getExternalStorageDirectory(), "Afiliado/");
        boolean isDirectoryCreated = file.exists();

        if (!isDirectoryCreated)
            isDirectoryCreated = file.mkdirs();

        if (isDirectoryCreated) {
            // The name is the time in whole seconds, e.g. 1700000000123 ms gives 1700000000.jpg,
            // so two shots in the same second get the same path.
            Long timestamp = System.currentTimeMillis() / 1000;
            String imageName = timestamp.toString() + ".jpg";

            mPath = Environment.getExternalStorageDirectory() + File.separator + "Afiliado/"
                    + File.separator + imageName;
            File newFile = new File(mPath);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // Above API 23 the file is shared through a FileProvider content URI for the given
            // authority; older versions get a plain file URI.
            Uri finalPhotoFile = Build.VERSION.SDK_INT > 23 ?
                    FileProvider.getUriForFile(getActivity(), "com.addiuva.afiliado.provider", newFile) :
                    Uri.fromFile(newFile);

            intent.putExtra(MediaStore.EXTRA_OUTPUT, finalPhotoFile);
            startActivityForResult(intent, PHOTO_CODE);
        }
    }

    /**
     * Shows the error in an "urgente" dialog whose single option opens DrawerActivity. Skipped
     * when the fragment is detached or has no activity; the dialog is posted to the UI thread, so
     * callers on any thread can use it.
     */
    private void showDialogCustomError(final String message) {
        if (!isAdded() || getActivity() == null) return;
        getActivity().runOnUiThread(() -> new GeneralDialog(getActivity()).dialogType("urgente")
                .tittle(getString(R.string.datos_no_encontrados))
                .message(message)
                .onDialogOneOption(() -> startActivity(new Intent(getActivity(), DrawerActivity.class))).show());
    }

    /**
     * Wraps a plain string as a multipart form-data body.
     */
    private RequestBody createPartFromString(String val) {
        return RequestBody.create(MultipartBody.FORM, val);
    }

    /**
     * Builds one photo part under the form field "fotos[]", named after the file and typed
     * image/jpg.
     */
    private MultipartBody.Part generateFilesMultipart(File postFiles) {
        RequestBody requestFiles = RequestBody.create(MEDIA_TYPE_IMAGE, postFiles);
        return MultipartBody.Part.createFormData("fotos[]", postFiles.getName(), requestFiles);
    }

}
