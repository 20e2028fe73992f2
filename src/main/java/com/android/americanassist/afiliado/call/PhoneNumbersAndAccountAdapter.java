/*
 * Binds account and phone pairs into RecyclerView rows. The list is kept as given and read on each
 * bind, so its size and order decide the rows, and a null list gives zero rows. The listener is
 * read when a row is tapped, not when it is bound, so setCallListener still takes effect if it is
 * called after rows are bound.
 */
package com.android.americanassist.afiliado.call;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.dialogs.CallDialog;

import java.util.List;

/**
 * One row per account with its call-center phone. Tapping a row hands that phone to the call
 * listener, when one is set.
 */
public class PhoneNumbersAndAccountAdapter extends RecyclerView.Adapter<PhoneNumbersAndAccountAdapter.ViewHolder> {

    private Context mContext;
    private List<NumbersAccountsResponse> mPhonesAndAccountsList;
    private CallDialog.CallListener mCallListener;

    public PhoneNumbersAndAccountAdapter(Context context, List<NumbersAccountsResponse> phonesAndAccountsList) {
        mContext = context;
        mPhonesAndAccountsList = phonesAndAccountsList;
    }

    public void setCallListener(CallDialog.CallListener callListener) {
        mCallListener = callListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching lets the row take its layout params,
        // while RecyclerView adds the view itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_phone_number_account, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        NumbersAccountsResponse item = mPhonesAndAccountsList.get(position);
        holder.mAccountTextView.setText(item.account);
        holder.mPhoneTextView.setText(item.phone);
        // The lambda captures this row's item, so a recycled holder gets a new listener with the
        // right phone on every bind.
        holder.itemView.setOnClickListener(view -> {
            if (mCallListener != null) {
                mCallListener.onCall(item.phone);
            }
        });
    }

    @Override
    public int getItemCount() {
        // With a null list the count is 0, so onBindViewHolder never reaches the list.
        return mPhonesAndAccountsList == null ? 0 : mPhonesAndAccountsList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mAccountTextView;
        TextView mPhoneTextView;

        ViewHolder(View itemView) {
            super(itemView);
            mAccountTextView = itemView.findViewById(R.id.textViewAccount);
            mPhoneTextView = itemView.findViewById(R.id.textViewPhone);
        }
    }
}
