/*
 * Shows each Service as a row with a Picasso-loaded icon and its group name, and reports taps to
 * the listener. A single click listener is built at construction and shared by all rows.
 * onBindViewHolder puts the bound Service in the row view's tag, and the shared listener reads the
 * tapped item back from that tag, so binding must set the tag before any tap can resolve.
 */
package com.android.americanassist.afiliado.assistance.family

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.android.americanassist.afiliado.R
import com.android.americanassist.afiliado.assistance.servicesgrid.model.Service
import com.squareup.picasso.Picasso

class MyItemFamilyRecyclerViewAdapter(
    private val mContext: Context,
    private val mValues: List<Service>,
    private val mListener: ItemFamilyFragment.OnListFragmentInteractionListener?
) : RecyclerView.Adapter<MyItemFamilyRecyclerViewAdapter.ViewHolder>() {
    /**
     * One instance serves every row; it relies on the tag that onBindViewHolder sets.
     */
    private val mOnClickListener: View.OnClickListener

    init {
        mOnClickListener = View.OnClickListener { v ->
            val item = v.tag as Service
            // With a null listener, taps are ignored.
            mListener?.onListFragmentInteraction(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.fragment_itemfamily, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        // A URL that fails to load also ends on icon_otros through error(); a null URL skips the
        // network and loads that drawable directly.
        if (item.urlIcon != null) {
            Picasso.get().load(item.urlIcon).error(R.drawable.icon_otros).into(holder.mIconView)
        } else {
            Picasso.get().load(R.drawable.icon_otros).error(R.drawable.icon_otros).into(holder.mIconView)
        }
        holder.mNameFamilyView.text = item.nameGroup
        with(holder.mView) {
            // Holders are recycled, so the tag is reset on every bind; otherwise a tap could
            // report the item the row showed earlier.
            tag = item
            setOnClickListener(mOnClickListener)
        }
    }

    override fun getItemCount(): Int {
        return mValues.size
    }

    /**
     * Views are looked up once per holder and then reused across binds.
     */
    inner class ViewHolder(val mView: View) :
        RecyclerView.ViewHolder(mView) {
        val mIconView : ImageView = mView.findViewById(R.id.imageViewIconFamily)
        val mNameFamilyView : TextView = mView.findViewById(R.id.textViewNameFamily)
    }
}
