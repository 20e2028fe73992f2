/*
 * Spinner adapter that draws each account as one text row with the platform's spinner drop-down
 * item layout, for both the closed spinner and its open list. Each row's text is the account's
 * description, read by position from a private copy of the accounts.
 */
package com.android.americanassist.afiliado.assistance.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner adapter that shows each account by its description.
 */
public class AdapterAccounts extends ArrayAdapter<AccountForTheInternalProcess> {

    /**
     * Filled once in the constructor and never changed afterwards, so it must hold the same
     * accounts in the same order as the list handed to the superclass.
     */
    private ArrayList<AccountForTheInternalProcess> mData = new ArrayList<>();

    public AdapterAccounts(Context context, List<AccountForTheInternalProcess> accounts) {
        super(context, 0, accounts);
        mData.addAll(accounts);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }
        TextView descriptionTextView = convertView.findViewById(android.R.id.text1);
        descriptionTextView.setText(mData.get(position).description);
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Reusing getView gives the open list the same row layout and text as the closed spinner.
        return getView(position, convertView, parent);
    }
}
