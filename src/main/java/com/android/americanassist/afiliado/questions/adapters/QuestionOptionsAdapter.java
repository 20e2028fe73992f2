package com.android.americanassist.afiliado.questions.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.questions.model.Option;

import java.util.ArrayList;
import java.util.List;

/**
 * The options of a List question, one of which the user picks. The pick is kept on the options
 * themselves (Option.selected), which belong to the question, so the question holds its answer.
 */
public class QuestionOptionsAdapter extends RecyclerView.Adapter<QuestionOptionsAdapter.OptionVH> {

    private List<Option> data = new ArrayList<>();
    private LayoutInflater layoutInflater;

    public QuestionOptionsAdapter(Context context, QuestionOptionsAdapterCallback questionOptionsAdapterCallback) {
        this.layoutInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public OptionVH onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new OptionVH(layoutInflater.inflate(R.layout.card_question_option, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull OptionVH holder, int position) {
        final Option option = data.get(position);
        holder.radioOption.setText(option.option);
        holder.radioOption.setChecked(option.selected);
        holder.radioOption.setOnClickListener(v -> {
            for (Option other : data) {
                other.selected = other == option;
            }
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Shows the given options; the list itself is kept, so picks are written into it.
     */
    public void replaceAll(List<Option> options) {
        this.data = options;
        notifyDataSetChanged();
    }

    /**
     * Implemented by the adapter that holds the option lists; the picks need no call back, since
     * they are written into the options.
     */
    public interface QuestionOptionsAdapterCallback {
    }

    class OptionVH extends RecyclerView.ViewHolder {
        RadioButton radioOption;

        OptionVH(View itemView) {
            super(itemView);
            radioOption = itemView.findViewById(R.id.CQO_radiobutton_option);
        }
    }
}
