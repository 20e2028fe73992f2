/*
 * Shows each LanguageCustom as a row with a switch and reports taps to the listener. Which switch
 * is checked depends on selectItem. Before any tap, the row whose acronym matches
 * ConfigUtils.getLanguage is checked. After a tap, only the tapped position is checked. A tap on
 * the row or on its switch stores the position, notifies the listener and rebinds every row.
 */
package com.android.americanassist.afiliado.dialogs.language.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.android.americanassist.afiliado.R
import com.android.americanassist.afiliado.dialogs.language.model.LanguageCustom
import com.android.americanassist.afiliado.general.utils.ConfigUtils

/**
 * [RecyclerView.Adapter] that can display a [LanguageCustom] and makes a call to the
 * specified [LanguageDialogFragment.OnListInteractionListener].
 *
 */
class LanguageRecyclerViewAdapter(
        private val mValues: List<LanguageCustom>,
        private val mListener: LanguageDialogFragment.OnListInteractionListener?
) : RecyclerView.Adapter<LanguageRecyclerViewAdapter.ViewHolder>() {

    /**
     * Holds the adapter position of the last tapped row, and is null until the first tap.
     */
    var selectItem: Int? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
                LayoutInflater.from(parent.context).inflate(
                        R.layout.item_language,
                        parent,
                        false
                )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.mLanguageSwitchCompat.text = item.language
        // Recycled holders may still be checked from an earlier row, so every switch is cleared
        // before its state is decided.
        holder.mLanguageSwitchCompat.isChecked = false
        // Example: rows [A, B, C] with B matching the current language. At first only B is
        // checked. After a tap on C, selectItem is 2, so a rebind checks only C and leaves B
        // cleared.
        if (selectItem == null) holder.mLanguageSwitchCompat.isChecked = item.acronym ==
                ConfigUtils.getLanguage(holder.mLanguageSwitchCompat.context)
        else if (selectItem == position) holder.mLanguageSwitchCompat.isChecked = true

        holder.mView.setOnClickListener {
            // position is captured when the row is bound. notifyDataSetChanged rebinds all rows,
            // which also overwrites a switch that its own click just toggled.
            selectItem = position
            mListener?.onListFragmentInteraction(item)
            notifyDataSetChanged()
        }

        holder.mLanguageSwitchCompat.setOnClickListener {
            selectItem = position
            mListener?.onListFragmentInteraction(item)
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val mLanguageSwitchCompat: SwitchCompat = mView.findViewById(R.id.switchCompat)
        override fun toString(): String {
            return super.toString() + " '" + mLanguageSwitchCompat.text + "'"
        }
    }
}
