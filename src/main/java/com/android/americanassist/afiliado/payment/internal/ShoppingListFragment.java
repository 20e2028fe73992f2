/*
 * Shows the services the affiliate can buy and opens the detail of the one tapped. The view is
 * built once with an ArrayAdapter over mServices, and getShoppingList() then asks
 * ShoppingListRepository for the list. A reply clears and refills mServices, refreshes the adapter
 * and toggles the empty message; a failure shows its text in that same view. A tap sends the
 * service's idProgramService and the stored country to ServiceDetailActivity with the
 * internal-purchases flag set, and onConnection(true) repeats the load.
 */
package com.android.americanassist.afiliado.payment.internal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.general.server.ApiRestHelper;
import com.android.americanassist.afiliado.payment.internal.model.ShoppingListResponse;
import com.android.americanassist.afiliado.payment.internal.model.ShoppingService;
import com.android.americanassist.afiliado.payment.internal.repository.ShoppingListRepository;
import com.android.americanassist.afiliado.payment.service.detailService.ServiceDetailActivity;

import java.util.ArrayList;

/**
 * Shopping list: the services the affiliate can buy. A tap opens the service detail, where it is
 * paid by card.
 */
public class ShoppingListFragment extends Fragment {

    /**
     * Backing list handed to the adapter; it is cleared and refilled in place, never replaced, so
     * the adapter keeps seeing it and tap positions index it directly.
     */
    private final ArrayList<ShoppingService> mServices = new ArrayList<>();
    private ArrayAdapter<ShoppingService> mAdapter;
    private ProgressBar mProgressBar;
    private TextView mEmptyTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shopping_list, container, false);
        ListView listView = view.findViewById(R.id.listViewShopping);
        mProgressBar = view.findViewById(R.id.progressBarShopping);
        mEmptyTextView = view.findViewById(R.id.textViewEmptyShopping);

        mAdapter = new ArrayAdapter<ShoppingService>(requireContext(), R.layout.row_shopping_list, mServices) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // Reuses a recycled row when the list offers one; each call still rewrites both
                // texts, so a reused row shows no stale values.
                View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.row_shopping_list, parent, false);
                ShoppingService service = getItem(position);
                ((TextView) row.findViewById(R.id.textViewServiceName)).setText(service.serviceName);
                ((TextView) row.findViewById(R.id.textViewServiceCost)).setText(service.cost);
                return row;
            }
        };
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener((parent, v, position, id) -> {
            Intent intent = new Intent(getActivity(), ServiceDetailActivity.class);
            intent.putExtra(ServiceDetailActivity.INTERNAL_PURCHASES_MODULE, true);
            // The country comes from the PamData preferences and is sent as an empty string when
            // it was never saved.
            intent.putExtra("country", requireContext().getSharedPreferences("PamData", Context.MODE_PRIVATE).getString("country", ""));
            intent.putExtra("idProgramService", mServices.get(position).idProgramService);
            startActivity(intent);
        });
        getShoppingList();
        return view;
    }

    private void getShoppingList() {
        // The progress bar is shown on every load, including a reload from onConnection, and each
        // callback hides it.
        mProgressBar.setVisibility(View.VISIBLE);
        new ShoppingListRepository(requireContext()).getShoppingList(new ApiRestHelper.ShoppingListCallback() {
            @Override
            public void onSuccess(ShoppingListResponse shoppingListResponse) {
                // The reply can arrive after the fragment has left its activity; returning early
                // then leaves the detached views untouched.
                if (!isAdded()) return;
                mProgressBar.setVisibility(View.GONE);
                mServices.clear();
                // A reply without a services list leaves mServices empty, which shows the empty
                // message below.
                if (shoppingListResponse.services != null) {
                    mServices.addAll(shoppingListResponse.services);
                }
                mAdapter.notifyDataSetChanged();
                mEmptyTextView.setVisibility(mServices.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(String error) {
                if (!isAdded()) return;
                mProgressBar.setVisibility(View.GONE);
                mEmptyTextView.setText(error);
                mEmptyTextView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Reloads the list when the connection comes back.
     */
    public void onConnection(Boolean isConnected) {
        if (isConnected && isAdded()) {
            getShoppingList();
        }
    }
}
