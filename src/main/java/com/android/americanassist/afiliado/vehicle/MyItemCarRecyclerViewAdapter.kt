/*
 * Shows each VehicleModel as a row with its descripcion text and reports a tapped row's vehicle to
 * the optional listener. onBindViewHolder stores the row's VehicleModel as the view tag and
 * attaches one shared click listener, which reads that tag back on click, so a click always
 * reports the item most recently bound to that row. The adapter keeps the list it was given and
 * never changes it.
 */
package com.android.americanassist.afiliado.vehicle

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.android.americanassist.afiliado.R
import com.android.americanassist.afiliado.vehicle.model.VehicleModel

/**
 * [RecyclerView.Adapter] that can display a [VehicleModel] and makes a call to the
 * specified [ItemCarFragment.OnListCarsFragmentInteractionListener].
 *
 */
class MyItemCarRecyclerViewAdapter(
    private val mValues: List<VehicleModel>,
    private val mListener: ItemCarFragment.OnListCarsFragmentInteractionListener?
) : RecyclerView.Adapter<MyItemCarRecyclerViewAdapter.ViewHolder>() {

    private val mOnClickListener: View.OnClickListener

    init {
        // One listener serves every row; with a null mListener a click is read but goes nowhere.
        mOnClickListener = View.OnClickListener { view ->
            val openItem = view.tag as VehicleModel
            mListener?.onListFragmentInteraction(openItem)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.fragment_itemcar, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.mModelAndLicensePlateTextView.text = item.descripcion
        with(holder.mView) {
            // The tag is reset on every bind because recycled views still carry the previous row's
            // item.
            tag = item
            setOnClickListener(mOnClickListener)
        }
    }

    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val mModelAndLicensePlateTextView: TextView = mView.findViewById(R.id.textViewDescription)
        val mSelectRadioButton: TextView= mView.findViewById<RadioButton>(R.id.radioButtonSelect)

        override fun toString(): String {
            return super.toString() + " '" + mModelAndLicensePlateTextView.text + "'"
        }
    }
}
