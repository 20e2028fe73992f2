/*
 * Shows each Entity's description in a list row and reports taps through one shared listener that
 * reads the entity stored in the row's tag. filter searches mFullList with the typed text and
 * hands the matches to a callback instead of changing the adapter, so the caller decides what the
 * list shows.
 */
package com.android.americanassist.afiliado.dialogs.reference

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.android.americanassist.afiliado.R
import com.android.americanassist.afiliado.dialogs.model.Entity
import com.android.americanassist.afiliado.general.server.ApiRestHelper
import com.android.americanassist.afiliado.general.utils.ConfigUtils

/**
 * [RecyclerView.Adapter] that can display a [Entity] and makes a call to the
 * specified [EntitiesFragment.OnListFragmentInteractionListener].
 */
class MyEntityItemRecyclerViewAdapter(
    private val mValues: List<Entity>,
    private val mListener: EntitiesFragment.OnListFragmentInteractionListener?
) :
    RecyclerView.Adapter<MyEntityItemRecyclerViewAdapter.ViewHolder>() {

    /**
     * filter searches this list, while rows are always bound from mValues; it starts as the same
     * list, so reassigning it changes what filter finds but not what is shown.
     */
    var mFullList: List<Entity> = mValues
    /**
     * Relies on onBindViewHolder having stored an Entity in the view's tag; the cast fails for any
     * view clicked without one.
     */
    private val mOnClickListener: View.OnClickListener = View.OnClickListener { v ->
        val item = v.tag as Entity
        mListener?.onListFragmentInteraction(item)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.fragment_entityitem, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int
    ) {
        // Position must be below getItemCount, which also reads mValues.
        val item = mValues[position]
        holder.mContentView.text = item.description

        with(holder.mView) {
            // The tag is reset on every bind because a recycled view would otherwise still carry
            // the entity of its earlier position.
            tag = item
            setOnClickListener(mOnClickListener)
        }

    }

    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(val mView: View) :
        RecyclerView.ViewHolder(mView) {
        val mContentView: TextView = mView.findViewById(R.id.content)

        override fun toString(): String {
            return super.toString() + " '" + mContentView.text + "'"
        }
    }

    fun filter(
        textForTheFilter: String,
        callback: ApiRestHelper.ShowEntitiesCallback
    ) {

        val list = ArrayList<Entity>()
        // An empty query copies the whole list, so callback.empty only fires here when mFullList
        // itself is empty.
        if (textForTheFilter.isEmpty()) {
            list.addAll(mFullList)
        } else {
            val filterPattern: String = textForTheFilter.toLowerCase()
            for (entity in mFullList) {
                // With a non-empty query, entities whose description is null or fails
                // validateString are always dropped.
                if (entity.description != null && ConfigUtils.validateString(entity.description!!)) {
                    val item =
                        ConfigUtils.convertToLowerCase(entity.description!!)
                    // Substring match: query "Hos" becomes "hos" and matches a converted
                    // description such as "central hospital".
                    if (item.contains(
                            filterPattern
                        )
                    ) {
                        list.add(entity)
                    }
                }

            }

        }

        if(list.isEmpty()){
            callback.empty()
        }else
            callback.show(list)


    }

}
