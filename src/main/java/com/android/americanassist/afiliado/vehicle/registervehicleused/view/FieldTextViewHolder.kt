/*
 * Binds one VehicleRegister text field to a row, using its placeHolder both as the visible
 * question and as the empty input's hint.
 */
package com.android.americanassist.afiliado.vehicle.registervehicleused.view

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.android.americanassist.afiliado.R
import com.android.americanassist.afiliado.vehicle.registervehicleused.model.VehicleRegister

/**
 * [RecyclerView.ViewHolder] that shows a text field of a [VehicleRegister].
 *
 */
class FieldTextViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {

    val mDescriptionQuestionText: TextView = mView.findViewById(R.id.text_description_vehicle)
    val mFieldVehicleEdit: EditText = mView.findViewById(R.id.edittext_field_vehicle)
    val mLinearLayoutFields: LinearLayout = mView.findViewById(R.id.linear_layout_field_text)
    fun bind(vehicleRegister: VehicleRegister) {
        // Visibility is set on each bind, so the field container shows whatever state the inflated
        // or recycled view arrived in.
        mLinearLayoutFields.visibility = View.VISIBLE
        mDescriptionQuestionText.text = vehicleRegister.placeHolder
        mFieldVehicleEdit.hint = vehicleRegister.placeHolder
    }
}
