/*
 * Backs a searchable country picker: an ArrayAdapter over CountryResponse items that shows each
 * country's name in a list_item_country row and narrows the visible items through its own Filter.
 * The filter always searches a private copy of the starting list. Its results then replace the
 * adapter's contents, and the list is redrawn.
 */
package com.android.americanassist.afiliado.externalVideoCall.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.TextView

import com.android.americanassist.afiliado.R
import com.android.americanassist.afiliado.externalVideoCall.model.CountryResponse

import java.util.Locale

class MaterialSpinnerAdapter(
        context: Context,
        countryList: List<CountryResponse>

    ) : ArrayAdapter<CountryResponse>(context, 0, countryList) {
        /**
         * Snapshot taken at construction. The adapter's own list shrinks after each filter pass,
         * so every search starts from this copy instead.
         */
        private var countryListFull: List<CountryResponse> = ArrayList<CountryResponse>(countryList)
        override fun getFilter(): Filter {
            return countryFilter
        }

        private val countryFilter = object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val results = FilterResults()
                val suggestions = ArrayList<CountryResponse>()
                if (constraint == null || constraint.isEmpty()) {
                    suggestions.addAll(countryListFull)
                } else {
                    // Case-insensitive substring match: typing " AR" becomes "ar", which matches
                    // both "Argentina" and "Bulgaria".
                    val filterPattern = constraint.toString().lowercase(Locale.getDefault()).trim { it <= ' ' }
                    for (countryModel in countryListFull) {
                        // countryName is asserted non-null, so an entry without a name throws here
                        // during filtering.
                        if (countryModel.countryName!!
                                .lowercase(Locale.getDefault())
                                .contains(filterPattern)
                        ) {
                            suggestions.add(countryModel)
                        }
                    }
                }
                results.values = suggestions
                results.count = suggestions.size
                return results
            }

            override fun publishResults(constraint: CharSequence, results: FilterResults) {
                // Clearing and re-adding swaps the displayed items for the matches from
                // performFiltering.
                clear()
                @Suppress("UNCHECKED_CAST")
                addAll(results.values as List<CountryResponse>)
                notifyDataSetChanged()
            }

            // This text is written into the input when a suggestion is picked.
            override fun convertResultToString(resultValue: Any): CharSequence {
                return (resultValue as CountryResponse).countryName!!
            }
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

            var listItem = convertView
            // A recycled row is reused when one is given; a new one is inflated only otherwise.
            if (listItem == null) listItem = LayoutInflater.from(context).inflate(R.layout.list_item_country, parent, false)
            val spinnerAutoTextView: TextView = listItem!!.findViewById(R.id.tvItem)
            val item = getItem(position)
            if (item != null) {
                spinnerAutoTextView.text = item.countryName
            }
            return listItem
        }
    }
