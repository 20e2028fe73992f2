/*
 * Shows account types in a spinner, with every closed and dropdown row built from
 * card_account_type and displaying the entry's type with a capitalized initial. The list is handed
 * to ArrayAdapter, which supplies the item count, while a private copy supplies each row's data by
 * position.
 */
package com.android.americanassist.afiliado.register.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.general.utils.ConfigUtils;
import com.android.americanassist.afiliado.register.model.ClientTypeAccountResponse;

import java.util.ArrayList;
import java.util.List;

public class AccountTypesAdapter extends ArrayAdapter {

    private ArrayList<ClientTypeAccountResponse> mData = new ArrayList<>();

    /**
     * Resource 0 is passed because getView inflates its own layout. mData is a copy, so positions
     * match the superclass count only as long as the caller's list is not changed.
     */
    public AccountTypesAdapter(Context context, List<ClientTypeAccountResponse> accountTypes) {
        super(context, 0 , accountTypes);
        mData.addAll(accountTypes);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ClientTypeAccountResponse account = mData.get(position);
        LayoutInflater inflater = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Reuses a recycled row when one is given and inflates a new one only otherwise.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.card_account_type, parent, false);
        }

        TextView accountTypeTextView = convertView.findViewById(R.id.CAT_textview_type_account);
        accountTypeTextView.setText(ConfigUtils.putCapitalInitial(account.type));


        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Dropdown rows come from getView, so they look the same as the closed spinner.
        return getView(position, convertView, parent);
    }
}
