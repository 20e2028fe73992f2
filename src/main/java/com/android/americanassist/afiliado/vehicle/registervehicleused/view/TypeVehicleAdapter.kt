/*
 * Lists vehicle types by their typeVehicle text and hands a tapped type to the optional listener.
 * The list is used by reference: TypeVehicleFragment passes its own itemTypeVehicle, refills it in
 * place when the view model emits, and calls notifyDataSetChanged, so the adapter holds no copy.
 * The fragment's listener forwards the choice and then dismisses the dialog.
 */
package com.android.americanassist.afiliado.vehicle.registervehicleused.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.android.americanassist.afiliado.R
import com.android.americanassist.afiliado.vehicle.registervehicleused.model.TypeVehicle

/**
 * [RecyclerView.Adapter] that can display a [TypeVehicle] and makes a call to the
 * specified [TypeVehicleFragment.OnListFragmentInteractionListener].
 */
class TypeVehicleAdapter(
    private val mValues: MutableList<TypeVehicle>,
    private val mListener: TypeVehicleFragment.OnListFragmentInteractionListener?
) : RecyclerView.Adapter<TypeVehicleAdapter.ViewHolder>() {

    /**
     * Shared by all rows; it reads the item back from the tag that onBindViewHolder sets.
     */
    private val mOnClickListener: View.OnClickListener = View.OnClickListener { v ->
        val item = v.tag as TypeVehicle
        // Notify the listener that an item has been selected.
        mListener?.onListFragmentInteraction(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.fragment_entityitem, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = mValues.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.mContentView.text = item.typeVehicle

        with(holder.mView) {
            // Recycled views get the current position's item, so a click never reports a row shown
            // earlier.
            tag = item
            setOnClickListener(mOnClickListener)
        }
    }

    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val mContentView: TextView = mView.findViewById(R.id.content)

        override fun toString(): String {
            return super.toString() + " '" + mContentView.text + "'"
        }
    }
}
