/*
 * Binds assistance records to rows of a RecyclerView, all inflated from one layout. Each row shows
 * the user name, the service in mixed case, the formatted registration date, and a scheduled date
 * for programmed assistances. It also shows a payment block for payment assistances and a status
 * label with a colored icon chosen from the TrackingEvents code. Clicks and long clicks on the
 * whole row go to listeners set on the adapter. The cancel, support, change-payment and call
 * controls report through ApiRestHelper callbacks installed with the setOnClick methods. The data
 * list is held by reference, so edits to it appear only after the caller notifies the adapter.
 */
package com.android.americanassist.afiliado.tracking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.general.server.ApiRestHelper;
import com.android.americanassist.afiliado.general.utils.ConfigUtils;
import com.android.americanassist.afiliado.general.utils.DateFormat;
import com.android.americanassist.afiliado.general.utils.Functions;
import com.android.americanassist.afiliado.tracking.TrackingEvents;
import com.android.americanassist.afiliado.tracking.TypeOfAssistance;
import com.android.americanassist.afiliado.tracking.model.AssistanceResponse;
import com.android.americanassist.afiliado.tracking.model.PaymentTypes;

import java.util.ArrayList;

/**
 * The adapter acts as its own row listener: one instance is attached to every row view and
 * forwards each event to whichever listener is currently set.
 */
public class TrackingAdapter extends RecyclerView.Adapter<TrackingAdapter.ViewHolderFollowUp>
        implements View.OnClickListener, View.OnLongClickListener {

    private View.OnClickListener mListener;
    private View.OnLongClickListener mListenerLong;
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    /**
     * Shared with the caller rather than copied; getItemCount and onBindViewHolder read it at call
     * time.
     */
    public ArrayList<AssistanceResponse> data;
    /**
     * Invoked without a null check when the change-payment text is tapped, so setOnClickItem must
     * be called first if payment rows can appear.
     */
    public ApiRestHelper.ItemClickCallback mItemClickCallback;
    /**
     * Invoked without a null check from every row's cancel icon, so setOnClickCancel must be
     * called before rows can be tapped.
     */
    public ApiRestHelper.TrackingCancelItemCallback mTrackingCancelItemCallback;
    /**
     * Same precondition as the cancel callback, but for the support icon, set through
     * setOnClickSupport.
     */
    public ApiRestHelper.TrackingSupportItemCallback mTrackingSupportItemCallback;
    /**
     * The only row callback that is null-checked before use, in validateAssistanceType's click
     * listener.
     */
    public ApiRestHelper.TrackingCallItemCallback mTrackingCallItemCallback;

    public TrackingAdapter(Context context, ArrayList<AssistanceResponse> data) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(mContext);
        this.data = data;
    }

    /**
     * Every view type uses the same row layout. The adapter registers itself here because the
     * outer listeners can be replaced later without rebinding.
     */
    @NonNull
    @Override
    public ViewHolderFollowUp onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = mLayoutInflater.inflate(R.layout.row_servicios, parent, false);
        v.setOnClickListener(this);
        v.setOnLongClickListener(this);
        return new TrackingAdapter.ViewHolderFollowUp(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderFollowUp holder, int position) {
        // Holders are recycled, so the bind logic sets visibility in both branches of each
        // condition; otherwise a row would keep state from the record it showed before.
        holder.addItemAssistance(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Always returns true, consuming the long press even when no listener is set, so a normal
     * click does not also fire after it.
     */
    @Override
    public boolean onLongClick(View v) {
        if (mListenerLong != null) {
            mListenerLong.onLongClick(v);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, a row tap is silently ignored.
        if (mListener != null) {
            mListener.onClick(v);
        }
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        mListenerLong = listener;
    }

    public void setOnClickSupport(ApiRestHelper.TrackingSupportItemCallback supportAssistanceItemCallback) {
        this.mTrackingSupportItemCallback = supportAssistanceItemCallback;
    }

    public void setOnClickCancel(ApiRestHelper.TrackingCancelItemCallback cancelAssistanceItemCallback) {
        this.mTrackingCancelItemCallback = cancelAssistanceItemCallback;
    }

    public void setOnClickCall(ApiRestHelper.TrackingCallItemCallback callAssistanceItemCallback) {
        this.mTrackingCallItemCallback = callAssistanceItemCallback;
    }

    public void setOnClickItem(ApiRestHelper.ItemClickCallback onClickPay) {
        this.mItemClickCallback = onClickPay;
    }

    /**
     * Sets the state icon as a side effect and returns the label text. PROGRAMMED_NOT_ASSIGNED and
     * PROGRAMMED_WAS_NOT_REQUESTED_BY_THE_APP produce the same red icon and label. The state must
     * be non-null, because a switch on a null String throws NullPointerException.
     */
    private String getState(String state, ImageView stateIcon) {
        switch (state) {
            case TrackingEvents.ASSISTANCE_CANCELED:
                stateIcon.setImageResource(R.drawable.shape_red);
                return mContext.getString(R.string.pendiente_asignacion);
            case TrackingEvents.ASSISTANCE_ASSIGNED:
                stateIcon.setImageResource(R.drawable.shape_green);
                return mContext.getString(R.string.confirma_proveedor);
            case TrackingEvents.ASSISTANCE_NO_ASSIGNED:
                stateIcon.setImageResource(R.drawable.shape_red);
                return mContext.getString(R.string.pendiente_por_asignacion);
            case TrackingEvents.PROVIDER_ON_THE_WAY:
                stateIcon.setImageResource(R.drawable.shape_green);
                return mContext.getString(R.string.proveedor_camino);
            case TrackingEvents.USER_AND_PROVIDER_FOUND:
                stateIcon.setImageResource(R.drawable.shape_green);
                return mContext.getString(R.string.te_encuentras_con_proveedor);
            case TrackingEvents.ASSISTANCE_CRANE_ARRIVAL:
                stateIcon.setImageResource(R.drawable.shape_green);
                return mContext.getString(R.string.proveedor_destino);
            case TrackingEvents.PROGRAMMED_NOT_ASSIGNED:
                stateIcon.setImageResource(R.drawable.shape_red);
                return mContext.getString(R.string.pendiente);
            case TrackingEvents.PROGRAMMED_WAS_NOT_REQUESTED_BY_THE_APP:
                stateIcon.setImageResource(R.drawable.shape_red);
                return mContext.getString(R.string.pendiente);
            case TrackingEvents.PROGRAMMED_YOU_CAN_START_THE_DISPLACEMENT:
                stateIcon.setImageResource(R.drawable.shape_yellow);
                return mContext.getString(R.string.por_iniciar);
            case TrackingEvents.CONFIRMATION_TERMINATE:
                stateIcon.setImageResource(R.drawable.shape_green);
                return mContext.getString(R.string.confirmacion_del_termino_proveedor);
            case TrackingEvents.PROGRAMMED_STARTED_DISPLACEMENT:
                stateIcon.setImageResource(R.drawable.shape_green);
                return mContext.getString(R.string.en_proceso);
            case TrackingEvents.PROGRAMMED_WAITING_TO_START_THE_DISPLACEMENT:
                stateIcon.setImageResource(R.drawable.shape_blue);
                return mContext.getString(R.string.programado);
            case TrackingEvents.PENDING_ASSIGMENT:
                stateIcon.setImageResource(R.drawable.share_orange);
                return mContext.getString(R.string.pendiente_por_iniciar);
            case TrackingEvents.CONFIRM_SURPLUS:
                stateIcon.setImageResource(R.drawable.share_purple);
                return mContext.getString(R.string.confirmar_excedente);
            case TrackingEvents.PAYMENT_COST:
                stateIcon.setImageResource(R.drawable.shape_yellow);
                return mContext.getString(R.string.cost_to_pay);
            case TrackingEvents.PAYMENT_DECLINED:
                stateIcon.setImageResource(R.drawable.shape_red);
                return mContext.getString(R.string.cost_decline);
        }
        // An unlisted code returns an empty label and leaves the icon unchanged, so a recycled row
        // keeps the previous record's icon.
        return "";
    }

    /**
     * A non-static inner class, so each holder reaches the adapter's context, getState and
     * callback fields directly.
     */
    class ViewHolderFollowUp extends RecyclerView.ViewHolder {
        TextView mNameTextView;
        TextView mStateTextView;
        TextView mServiceTextView;
        TextView mDateTextView;
        ImageView mIconStateImageView;
        TextView mDateScheduleAssistanceTextView;
        TextView mStateCostAssistanceTextView;
        ImageView mCancelAssistanceImageView;
        ImageView mSupportAssistanceImageView;
        ImageView mCallAssistanceImageView;
        TextView mPayTypeTextView;
        TextView mChangePayTypeTextView;
        TextView mOnlyTextInformativeTextView;

        /**
         * Views are looked up once per holder and reused on every later bind.
         */
        ViewHolderFollowUp(@NonNull View itemView) {
            super(itemView);
            mNameTextView = itemView.findViewById(com.addiuva.afiliado.R.id.name);
            mStateTextView = itemView.findViewById(R.id.state);
            mServiceTextView = itemView.findViewById(R.id.type);
            mDateTextView = itemView.findViewById(com.addiuva.afiliado.R.id.date);
            mIconStateImageView = itemView.findViewById(R.id.iconState);
            mDateScheduleAssistanceTextView = itemView.findViewById(R.id.date_schedule_assistance);
            mStateCostAssistanceTextView = itemView.findViewById(R.id.textview_state_cost);
            mCancelAssistanceImageView = itemView.findViewById(R.id.imageViewDeleteItemList);
            mSupportAssistanceImageView = itemView.findViewById(R.id.imageViewSupportItemList);
            mCallAssistanceImageView = itemView.findViewById(R.id.imageViewCallItemList);
            mPayTypeTextView = itemView.findViewById(R.id.textview_payttype);
            mChangePayTypeTextView = itemView.findViewById(R.id.textview_change);
            mOnlyTextInformativeTextView = itemView.findViewById(R.id.textview_paymethod);

        }

        /**
         * Fills one row from a record. A "PRO" priority, in any letter case, shows the schedule
         * line; an empty dateSchedule shows the placeholder string instead, so "pro" with ""
         * displays the placeholder. priorityOfAttention must be non-null, and for programmed items
         * dateSchedule must be non-null too.
         */
        void addItemAssistance(AssistanceResponse assistanceResponse) {

            if (assistanceResponse.priorityOfAttention.equalsIgnoreCase("PRO")) {
                mDateScheduleAssistanceTextView.setVisibility(View.VISIBLE);
                String date_time;
                if (!assistanceResponse.dateSchedule.isEmpty()) {
                    date_time = assistanceResponse.dateSchedule;
                } else {
                    date_time = mContext.getString(R.string.fecha_hora_programada);
                }
                mDateScheduleAssistanceTextView.setText(date_time);
            } else {
                mDateScheduleAssistanceTextView.setVisibility(View.GONE);
            }

            // The payment block and the status are set first, and the text fields after them; the
            // two steps touch different views.
            setTypeOfAssistance(assistanceResponse);
            setAssistanceStatus(assistanceResponse);

            mNameTextView.setText(assistanceResponse.userName);
            mServiceTextView.setText(Functions.toUpperLower(assistanceResponse.service));
            mDateTextView.setText(DateFormat.formatDateTime(assistanceResponse.dateRegister, mContext));

            // The lambdas capture this record, and they are reinstalled on every bind, so a
            // recycled row reports the id of the record it currently shows.
            mCancelAssistanceImageView.setOnClickListener(v -> {
                mTrackingCancelItemCallback.onClicked(assistanceResponse.idAssistance);
            });
            mSupportAssistanceImageView.setOnClickListener(v -> {
                mTrackingSupportItemCallback.onClicked(assistanceResponse.idAssistance);
            });

            mNameTextView.setText(assistanceResponse.userName);
            mServiceTextView.setText(Functions.toUpperLower(assistanceResponse.service));
            mDateTextView.setText(DateFormat.formatDateTime(assistanceResponse.dateRegister, mContext));
            mCancelAssistanceImageView.setOnClickListener(v -> {
                mTrackingCancelItemCallback.onClicked(assistanceResponse.idAssistance);
            });
            mSupportAssistanceImageView.setOnClickListener(v -> {
                mTrackingSupportItemCallback.onClicked(assistanceResponse.idAssistance);
            });
        }

        /**
         * Payment details appear only for the payment assistance type. A missing or invalid type
         * hides the whole block. paymentType must be non-null here. A type that matches neither
         * the gateway nor the cash value leaves the current text unchanged.
         */
        private void setTypeOfAssistance(AssistanceResponse assistanceResponse) {
            if (ConfigUtils.validateString(assistanceResponse.assistanceType) && assistanceResponse.assistanceType.equals(TypeOfAssistance.Companion.getPAYMENT_ASSISTANCE())) {
                mOnlyTextInformativeTextView.setVisibility(View.VISIBLE);
                mPayTypeTextView.setVisibility(View.VISIBLE);
                mChangePayTypeTextView.setVisibility(View.VISIBLE);
                // Reports the record's idAssistance through mItemClickCallback without a null
                // check.
                mChangePayTypeTextView.setOnClickListener(v -> {
                    mItemClickCallback.onClicked(assistanceResponse.idAssistance);
                });
                if (assistanceResponse.paymentType.equals(PaymentTypes.Companion.getTYPE_OF_PAYMENT_GATEWAY())) {
                    mPayTypeTextView.setText(mContext.getString(R.string.electr_nico));
                } else if (assistanceResponse.paymentType.equals(PaymentTypes.Companion.getPAYMENT_TYPE_EFFECTIVE())) {
                    mPayTypeTextView.setText(mContext.getString(R.string.efectivo));
                }
            } else {
                mOnlyTextInformativeTextView.setVisibility(View.GONE);
                mPayTypeTextView.setVisibility(View.GONE);
                mChangePayTypeTextView.setVisibility(View.GONE);
            }
        }

        /**
         * The two payment codes hide the plain state label and show the cost label with a yellow
         * or red border and text color. getState is still called for them, but only for its icon,
         * and its returned string is ignored. All other codes show getState's label directly.
         * flagStatus must be non-null, because equals is called on it.
         */
        private void setAssistanceStatus(AssistanceResponse assistanceResponse) {
            if (assistanceResponse.flagStatus.equals(TrackingEvents.PAYMENT_COST)) {
                mStateTextView.setVisibility(View.GONE);
                getState(assistanceResponse.flagStatus, mIconStateImageView);
                mStateCostAssistanceTextView.setVisibility(View.VISIBLE);
                mStateCostAssistanceTextView.setBackground(mContext.getResources().getDrawable(R.drawable.textview_custom_round_only_border_yellow));
                mStateCostAssistanceTextView.setText(mContext.getString(R.string.cost_to_pay));
                mStateCostAssistanceTextView.setTextColor(mContext.getResources().getColor(R.color.color_yellow_1));
            } else if (assistanceResponse.flagStatus.equals(TrackingEvents.PAYMENT_DECLINED)) {
                mStateTextView.setVisibility(View.GONE);
                getState(assistanceResponse.flagStatus, mIconStateImageView);
                mStateCostAssistanceTextView.setVisibility(View.VISIBLE);
                mStateCostAssistanceTextView.setBackground(mContext.getResources().getDrawable(R.drawable.textview_custom_round_only_border_red));
                mStateCostAssistanceTextView.setTextColor(mContext.getResources().getColor(R.color.color_red_1));
                mStateCostAssistanceTextView.setText(mContext.getString(R.string.cost_decline));
            } else {
                mStateTextView.setVisibility(View.VISIBLE);
                mStateCostAssistanceTextView.setVisibility(View.GONE);
                mStateTextView.setText(getState(assistanceResponse.flagStatus, mIconStateImageView));
            }
        }

    }

    /**
     * Linear, case-insensitive search by id; for example, "ab12" matches a record with "AB12".
     * Returns -1 when nothing matches. The argument must be non-null, while records whose id is
     * null simply never match.
     */
    public int getIndexByIdAssistance(String idAssistance) {
        for (int i = 0; i < data.size(); i++) {
            if (idAssistance.equalsIgnoreCase(data.get(i).idAssistance)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Maps the assistance type to a rule, then to an icon: for example, "web_type" gives rule 1
     * and a visible web icon, and "normal" hides the view. An unknown type leaves rule at -1, so
     * the view's visibility and background stay as they were. A null type throws from the string
     * switch.
     */
    public void validateAssistanceType(AssistanceResponse assistanceResponse, ImageView view) {
        // 0 = call, 1 = web, 2 = app, 3 = normal
        int rule = -1;
        switch (assistanceResponse.assistanceType) {
            case "call_type":
                rule = 0;
                break;
            case "normal":
                rule = 3;
                break;
            case "web_type":
                rule = 1;
                break;
            case "app_type":
                rule = 2;
                break;

        }
        switch (rule) {
            case 0:
                view.setVisibility(View.VISIBLE);
                view.setBackground(ContextCompat.getDrawable(mContext, R.drawable.ic_phone_24dp));
                break;
            case 1:
                view.setVisibility(View.VISIBLE);
                view.setBackground(ContextCompat.getDrawable(mContext, R.drawable.ic_web_type_24dp));
                break;
            case 2:
                view.setVisibility(View.VISIBLE);
                view.setBackground(ContextCompat.getDrawable(mContext, R.drawable.ic_app_external));
                break;
            case 3:
                view.setVisibility(View.GONE);
                break;
        }

        // Installed whatever the rule is, including the hidden case, and passes the whole record
        // rather than only its id.
        view.setOnClickListener(v -> {
            if (mTrackingCallItemCallback != null) {
                mTrackingCallItemCallback.onClicked(assistanceResponse);
            }
        });
    }
}
