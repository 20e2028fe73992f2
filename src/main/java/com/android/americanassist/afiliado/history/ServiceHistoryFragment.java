package com.android.americanassist.afiliado.history;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.detailAssistance.DetailAssistanceFragment;
import com.android.americanassist.afiliado.general.BaseActivity;
import com.android.americanassist.afiliado.general.DrawerActivity;
import com.android.americanassist.afiliado.general.components.EndlessScrollListener;
import com.android.americanassist.afiliado.general.server.ApiRestHelper;
import com.android.americanassist.afiliado.history.adapter.ServicesHistoryAdapter;
import com.android.americanassist.afiliado.history.model.AssistanceHistoryResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Esta clase se encarga de presentar el listado de todos los servicios
 * que un afiliado ha hecho uso.
 */
public class ServiceHistoryFragment extends Fragment {

    private ProgressBar mProgressBar;

    private ServicesHistoryAdapter mServiceAdapter;
    private ArrayList<ServiceHistory> mServicesList;
    private ListView mServicesListView;

    private SharedPreferences pref;
    private String idCuenta;
    private String paginador;
    private boolean mPageFailed;

    ViewSwitcher mEmptyViewSwitcher;
    TextView mTittleStateEmptyTextView;

    ServiceHistoryRepository mServiceHistoryRepository;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_service_history, viewGroup, false);

        //Si el fragment no se agrego a la actividad no se ejecuta
        if (getActivity() == null || !isAdded()) {
            return rootView;
        }

        ((DrawerActivity) getActivity()).displayNotifications = true;
        ((BaseActivity) getActivity()).statusBellIcon();

        mServiceHistoryRepository = new ServiceHistoryRepository(getActivity());

        pref = getActivity().getSharedPreferences("PamData", Context.MODE_PRIVATE);
        // If no account is stored, "0" is sent as the account id.
        idCuenta = pref.getString("idcuenta", "0");
        // The offset starts at "0" and is sent to the server as-is. The scroll listener then moves
        // it in steps of 5.
        paginador = "0";

        mServicesListView = rootView.findViewById(R.id.services_history);
        mEmptyViewSwitcher = rootView.findViewById(R.id.views);
        mTittleStateEmptyTextView = rootView.findViewById(R.id.textViewTittle);

        mServicesList = new ArrayList<>();

        // The adapter is built on mServicesList itself. updateList appends to that same list, so
        // it must never be replaced by a new instance.
        mServiceAdapter = new ServicesHistoryAdapter(getContext(), mServicesList, ((AppCompatActivity) getActivity()));
        mServicesListView.setAdapter(mServiceAdapter);
        mServicesListView.setClickable(true);

        /**Cuando se le da click a un item del listview se envia el id de la asistencia que el usuario querre para el detalle de esta*/
        mServicesListView.setOnItemClickListener((parent, view, position, id) -> {
            SharedPreferences.Editor editor = pref.edit();
            // The position indexes mServicesList directly, which is valid because it is the list
            // that backs the adapter. The chosen id is handed over through the "PamData"
            // preferences rather than fragment arguments.
            editor.putString("id_asistencia", mServicesList.get(position).getIdAsistencia());
            editor.apply();
            //se obtiene el fragment para el cambio al detalle de historia
            ((DrawerActivity) getActivity()).fragment = new DetailAssistanceFragment();
            ((DrawerActivity) getActivity()).setFragment(((DrawerActivity) getActivity()).fragment, "view_history_list",
                    DrawerActivity.VIEW_DETAIL_HISTORY, getString(R.string.detalle_del_servicio));
        });

        // Set up progress before call
        mProgressBar = rootView.findViewById(R.id.progress_services);
        mProgressBar.setVisibility(View.VISIBLE);

        getServices();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // getActivity() is null once the fragment is detached.
        if(getActivity() == null){
            return;
        }

        ((BaseActivity) getActivity()).validateStateAffiliate();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This relies on onCreateView having already found mServicesListView.
        startScrollListener();
    }

    /**
     * Se hace un llamado al servicio para obtener el listado de todos los servicios tomados.
     * */
    private void getServices() {

        mServiceHistoryRepository.getListAssistanceHistory(idCuenta, paginador,
                new ApiRestHelper.AssistanceHistoryCallback() {
                    @Override
                    public void onSuccess(AssistanceHistoryResponse response) {
                        mProgressBar.setVisibility(View.GONE);
                        mPageFailed = false;

                        if (!response.error) {
                            updateList(response.message, response.asistances);
                        } else {
                            Toast.makeText(getContext(), response.message, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(String body) {
                        // A failure only hides the progress bar and notes the page for
                        // onConnection. No message is shown and the list is left unchanged.
                        mProgressBar.setVisibility(View.GONE);
                        mPageFailed = true;
                    }
                }
        );
    }

    /**
     * Se encarga de mostrar el estado de vacío
     * @param message del estado de vació
     * */
    private void showStateEmpty(String message) {
        mTittleStateEmptyTextView.setText(message);
        mEmptyViewSwitcher.setVisibility(View.VISIBLE);
    }

    /**
     * Se encarga de ocultar el estado de vació
     * */
    private void hideStateEmpty() {
        mEmptyViewSwitcher.setVisibility(View.GONE);
    }

    /**
     * Se encarga de actualizar el listado con los nuevos datos consumidos por el servicio obtenidos
     * */
    private void updateList( String message, List<ServiceHistory> serviceHistories) {

        // The empty state shows only when neither this page nor earlier ones brought rows. A null
        // server message falls back to the default text.
        if (serviceHistories.size() == 0 && mServicesList.isEmpty()) {
            if (message == null) {
                message = this.getString(R.string.no_hay_servicios_disponibles);
            }
            showStateEmpty(message);
        } else {
            hideStateEmpty();
        }
        // Rows are only ever appended. onConnection loads an offset again only after it failed,
        // so no page is added twice.
        mServicesList.addAll(serviceHistories);
        mServiceAdapter.notifyDataSetChanged();
    }

    /**
     * Requests the page at the current paginador again, not from the start, when its last request
     * failed.
     */
    public void onConnection(Boolean isConnected) {
        // Verifica la conexión a internet para ejecutar algún proceso pertinente.
        if (isConnected && mPageFailed) {
            getServices();
        }
    }

    /**
     * Se encarga de realizar el paginador para las listas como si fuera un paginador web
     * */
    private void startScrollListener() {
        mServicesListView.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                // Converts the page number to a row offset of 5 per page: page 1 gives "0", page 2
                // gives "5", page 3 gives "10". Offset "0" is skipped because onCreateView already
                // loaded it.
                paginador = String.valueOf(((page - 1) * 5));
                if (!paginador.equals("0")) {
                    getServices();
                }
                return true;
            }
        });
    }
}
