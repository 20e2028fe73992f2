/*
 * The fragment reads the affiliate id and token once in onCreateView, then keeps two lists. The
 * beneficiaries list is shared with the row adapter, and the relationships list fills the form's
 * spinner. Rows call edit and delete with their position: edit fetches the detail and opens
 * displayForm, while delete asks for confirmation first. Add, update and delete all report through
 * SavedCallback, which shows the reply and calls getBeneficiaries again. The callbacks that touch
 * views or the activity check isAdded first, because replies can arrive after the fragment has
 * left.
 */
package com.android.americanassist.afiliado.beneficiary;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.beneficiary.coordinates.MapGetCoordinateActivity;
import com.android.americanassist.afiliado.beneficiary.detail.model.Detail;
import com.android.americanassist.afiliado.beneficiary.detail.model.DetailBeneficiary;
import com.android.americanassist.afiliado.beneficiary.detail.model.Relationship;
import com.android.americanassist.afiliado.beneficiary.model.BeneficiariesResponse;
import com.android.americanassist.afiliado.beneficiary.repository.BeneficiaryRepository;
import com.android.americanassist.afiliado.general.server.ApiRestHelper;
import com.android.americanassist.afiliado.general.utils.UserUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the affiliate's beneficiaries. A row can be edited (its detail is loaded into the form)
 * or deleted after a confirmation; the add button opens the same form empty. Every change
 * reloads the list from the server.
 */
public class BeneficiaryFragment extends Fragment {

    /**
     * This list backs the adapter directly. The callbacks clear and refill this same instance and
     * then notify the adapter, so it must not be replaced by another list.
     */
    private ArrayList<DetailBeneficiary> mBeneficiariesList = new ArrayList<>();
    /**
     * Filled by getRelationships. Each form builds its spinner from the current contents, so a
     * form opened before the reply arrives offers no relationship.
     */
    private ArrayList<Relationship> mRelationshipsList = new ArrayList<>();
    private BeneficiaryAdapter mBeneficiaryAdapter;
    private BeneficiaryRepository mBeneficiaryRepository;
    private ProgressBar mProgressBar;
    private ViewSwitcher contentViewSwitcher;
    /**
     * Read once in onCreateView and reused by every request that follows.
     */
    private String affiliateId;
    private String token;

    public BeneficiaryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_beneficiary, container, false);
        // Without an activity there are no preferences or repository to set up, so the view is
        // returned without any wiring.
        if (getActivity() == null) return view;

        SharedPreferences prefs = getActivity().getSharedPreferences("PamData", Context.MODE_PRIVATE);
        // When idafiliado is missing, the empty default is what gets sent as the affiliate id.
        affiliateId = prefs.getString("idafiliado", "");
        token = UserUtils.getTokenAuth(getActivity());
        mBeneficiaryRepository = new BeneficiaryRepository(getActivity());

        ListView mListViewBeneficiaries = view.findViewById(R.id.beneficiaries);
        contentViewSwitcher = view.findViewById(R.id.content);
        mProgressBar = view.findViewById(R.id.progress);
        FloatingActionButton mAddFloatingActionButton = view.findViewById(R.id.add);
        Button mMapButton = view.findViewById(R.id.buttonMapBeneficiaries);

        mBeneficiaryAdapter = new BeneficiaryAdapter(getActivity(), mBeneficiariesList);
        mListViewBeneficiaries.setAdapter(mBeneficiaryAdapter);
        // Passing null opens the form empty, which is add mode.
        mAddFloatingActionButton.setOnClickListener(v -> displayForm(null));
        mMapButton.setOnClickListener(v -> startActivity(new Intent(getActivity(), MapGetCoordinateActivity.class)));

        // Both requests start together, so their replies may arrive in either order.
        getRelationships();
        getBeneficiaries();
        return view;
    }

    /**
     * Reloads only when the connection comes back.
     */
    public void onConnection(Boolean connected) {
        // Nothing happens on a lost connection or when the fragment is detached, since the reload
        // touches views.
        if (connected && isAdded()) getBeneficiaries();
    }

    private void getBeneficiaries() {
        mProgressBar.setVisibility(View.VISIBLE);
        mBeneficiaryRepository.getBeneficiaries(affiliateId, token, new ApiRestHelper.BeneficiaryCallback() {
            @Override
            public void onSuccess(BeneficiariesResponse beneficiariesResponse) {
                // The reply may come after the user has left the screen, and isAdded stops it from
                // touching views or getActivity then.
                if (!isAdded()) return;
                mProgressBar.setVisibility(View.GONE);
                // The list is cleared before it is refilled, so a reply with no beneficiaries
                // empties the list instead of leaving old rows behind.
                mBeneficiariesList.clear();
                if (beneficiariesResponse != null && beneficiariesResponse.beneficiaries != null) {
                    mBeneficiariesList.addAll(beneficiariesResponse.beneficiaries);
                }
                // The switcher shows the empty view when the list is empty; for example, zero rows
                // shows child 1.
                mBeneficiaryAdapter.notifyDataSetChanged();
                // Child 0 is the list and child 1 the empty view.
                contentViewSwitcher.setDisplayedChild(mBeneficiariesList.isEmpty() ? 1 : 0);
            }

            @Override
            public void onFailure() {
                if (!isAdded()) return;
                mProgressBar.setVisibility(View.GONE);
                // On failure the list keeps its previous rows, and only the progress bar is
                // hidden.
                Toast.makeText(getActivity(), R.string.error_conexion_vehiculos_beneficiarios, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getRelationships() {
        mBeneficiaryRepository.getRelationShips(affiliateId, new ApiRestHelper.RelationShipCallback() {
            @Override
            public void onSuccess(List<Relationship> relationships) {
                mRelationshipsList.clear();
                // A null reply leaves the list empty, so the spinner has nothing to choose from.
                if (relationships != null) mRelationshipsList.addAll(relationships);
            }

            // A failure is ignored, and forms still open with whatever relationships are held.
            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * Loads the full detail of the row before the form opens.
     */
    public void edit(int position) {
        // position indexes mBeneficiariesList, the same list the adapter shows. It names the right
        // beneficiary only as long as the list has not been reloaded in between.
        mBeneficiaryRepository.getDetailBeneficiary(affiliateId, token, mBeneficiariesList.get(position).id,
                new ApiRestHelper.BeneficiaryDetailCallback() {
                    @Override
                    public void onSuccess(DetailBeneficiary detailBeneficiary) {
                        if (isAdded()) displayForm(detailBeneficiary);
                    }

                    @Override
                    public void onFailure() {
                        if (isAdded()) Toast.makeText(getActivity(), R.string.intentalo_mas_tarde, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    public void delete(int position) {
        if (getContext() == null) return;
        // The beneficiary is captured now, so the dialog deletes this one even if the list reloads
        // while the dialog is open.
        DetailBeneficiary beneficiary = mBeneficiariesList.get(position);
        // The delete request is sent only from the positive button, and cancel simply closes the
        // dialog. SavedCallback then reloads the list.
        new MaterialDialog.Builder(getContext())
                .content(getString(R.string.eliminar_beneficiario_pregunta) + beneficiary.name + " " + beneficiary.lastName + "?")
                .negativeText(R.string.cancelar_mayuscula)
                .positiveText(R.string.continuar_mayuscula)
                .onPositive((dialog, which) -> mBeneficiaryRepository.eliminateBeneficiaries(affiliateId, token, beneficiary.id, new SavedCallback()))
                .show();
    }

    /**
     * One form serves both cases: with a beneficiary it is filled in and sent as an edit, with
     * null it is empty and sent as a new beneficiary. Name and last name are required; the form
     * stays open until they are given.
     */
    private void displayForm(DetailBeneficiary beneficiary) {
        // Without a context no dialog can be built, so nothing opens.
        if (getContext() == null) return;
        MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                .title(R.string.beneficiario)
                .customView(R.layout.dialog_beneficiary, true)
                .negativeText(R.string.cancelar)
                .build();
        View form = dialog.getCustomView();
        EditText name = form.findViewById(R.id.editTextName);
        EditText lastName = form.findViewById(R.id.editTextLastName);
        EditText typeDocument = form.findViewById(R.id.editTextTypeDocument);
        EditText document = form.findViewById(R.id.editTextDocument);
        EditText birthday = form.findViewById(R.id.editTextBirthday);
        EditText phone = form.findViewById(R.id.editTextPhone);
        EditText email = form.findViewById(R.id.editTextEmail);
        Spinner relationship = form.findViewById(R.id.spinnerRelationship);
        // ArrayAdapter shows each Relationship through its toString.
        relationship.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, mRelationshipsList));

        if (beneficiary != null) {
            name.setText(beneficiary.name);
            lastName.setText(beneficiary.lastName);
            typeDocument.setText(beneficiary.typeIdentityDocument);
            document.setText(beneficiary.identityDocument);
            birthday.setText(beneficiary.birthday);
            phone.setText(beneficiary.phone);
            email.setText(beneficiary.email);
            // The stored relationship is compared with each id ignoring case. With no match the
            // spinner stays on its first item, and with several matches the last one wins.
            for (int i = 0; i < mRelationshipsList.size(); i++) {
                if (mRelationshipsList.get(i).id.equalsIgnoreCase(beneficiary.relationship)) relationship.setSelection(i);
            }
        }

        // The save button lives inside the custom view rather than being a dialog action, so the
        // dialog closes only when this listener calls dismiss.
        form.findViewById(R.id.buttonSaveBeneficiary).setOnClickListener(v -> {
            if (name.getText().toString().isEmpty() || lastName.getText().toString().isEmpty()) {
                Toast.makeText(getContext(), R.string.debe_ingresar_nombre_y_apellido, Toast.LENGTH_SHORT).show();
                return;
            }
            // With no relationships loaded nothing is selected, and an empty id is sent.
            String relationshipId = relationship.getSelectedItem() == null ? "" : ((Relationship) relationship.getSelectedItem()).id;
            // Whether beneficiary is null decides between add and update; an update also sends the
            // existing id.
            if (beneficiary == null) {
                mBeneficiaryRepository.addBeneficiary(affiliateId, token, name.getText().toString(), lastName.getText().toString(),
                        typeDocument.getText().toString(), document.getText().toString(), birthday.getText().toString(),
                        phone.getText().toString(), email.getText().toString(), relationshipId, new SavedCallback());
            } else {
                mBeneficiaryRepository.updateBeneficiary(affiliateId, token, beneficiary.id, name.getText().toString(), lastName.getText().toString(),
                        typeDocument.getText().toString(), document.getText().toString(), birthday.getText().toString(),
                        phone.getText().toString(), email.getText().toString(), relationshipId, new SavedCallback());
            }
            // The dialog closes as soon as the request is sent, before any reply; the result shows
            // later through SavedCallback.
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Shows the server's answer to a create, edit or delete, and reloads the list.
     */
    private class SavedCallback implements ApiRestHelper.DetailCallback {
        /**
         * A success shows the server's message when there is one, and always reloads the list.
         */
        @Override
        public void onSuccess(Detail detail) {
            if (!isAdded()) return;
            // The message is optional, so without one the reload still happens, just silently.
            if (detail != null && detail.message != null) Toast.makeText(getActivity(), detail.message, Toast.LENGTH_SHORT).show();
            getBeneficiaries();
        }

        @Override
        public void onFailure() {
            // On failure the list is not reloaded and keeps its current rows.
            if (isAdded()) Toast.makeText(getActivity(), R.string.intentalo_mas_tarde, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailure(String error) {
            // Used when the server supplies a reason; the other onFailure covers the case without
            // one.
            if (isAdded()) Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds beneficiaries to item_beneficiary rows, whose buttons edit or delete that row.
     */
    private class BeneficiaryAdapter extends ArrayAdapter<DetailBeneficiary> {

        BeneficiaryAdapter(Context context, ArrayList<DetailBeneficiary> beneficiaries) {
            super(context, R.layout.item_beneficiary, beneficiaries);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a row is inflated only when there is none to reuse, so every text
            // and listener below is set again for each position.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_beneficiary, parent, false);
            }
            DetailBeneficiary beneficiary = getItem(position);
            if (beneficiary != null) {
                ((TextView) convertView.findViewById(R.id.textViewName)).setText(beneficiary.name + " " + beneficiary.lastName);
                ((TextView) convertView.findViewById(R.id.textViewDocument)).setText(beneficiary.identityDocument);
                // The listeners are replaced on every bind, so a recycled row acts on the position
                // it now shows, not the one it first showed.
                convertView.findViewById(R.id.edit).setOnClickListener(v -> edit(position));
                convertView.findViewById(R.id.delete).setOnClickListener(v -> delete(position));
            }
            return convertView;
        }
    }
}
