/*
 * Shows the vehicle registration form as a RecyclerView list in which a row flagged showForm
 * becomes a text field and any other row becomes a vehicle-type button. Typed text is written
 * straight back into the VehicleRegister items of mValues, so the list passed in is also where the
 * answers are collected. A tap on the type button is not handled here: the row's position is
 * posted to the view model's setTypeVehicleLiveData.
 */
package com.android.americanassist.afiliado.vehicle.registervehicleused.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.android.americanassist.afiliado.R
import com.android.americanassist.afiliado.general.utils.ConfigUtils
import com.android.americanassist.afiliado.vehicle.registervehicleused.model.VehicleRegister
import com.android.americanassist.afiliado.vehicle.registervehicleused.viewmodel.RegisterVehicleViewModel

/**
 * mValues is read back by the view model when answers are gathered, so it must be the same list
 * whose items receive the typed text.
 */
class VehicleRegisterAdapter(val mValues: List<VehicleRegister>,
                             private val viewModel: RegisterVehicleViewModel, val mContext: Context)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // The type comes from getItemViewType, so showForm decides the layout; any value other
        // than VIEW_TYPE_VEHICLE gets the text-field layout.
        return if (viewType == VIEW_TYPE_VEHICLE) {
            val viewTypeVehicle = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_fields_register_vehicle_used, parent, false)
            TypeVehicleViewHolder(
                viewTypeVehicle,
                viewModel, mContext
            )
        } else {
            val viewFieldText = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_field_text_register_vehicle, parent, false)
            FieldTextViewHolder(
                viewFieldText
            )
        }
    }

    override fun getItemCount(): Int {
        return mValues.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val vehicleRegister = mValues[position]

        when (holder.itemViewType) {
            VIEW_TYPE_VEHICLE -> {
                (holder as TypeVehicleViewHolder).bind(vehicleRegister)
            }
            VIEW_TYPE_FIELD_TEXT -> {
                val viewHolderFieldText = holder as FieldTextViewHolder
                viewHolderFieldText.bind(vehicleRegister)
                // A recycled field drops the watcher of the row it showed before and shows this row's answer.
                viewHolderFieldText.mFieldVehicleEdit.removeTextChangedListener(viewHolderFieldText.mFieldVehicleEdit.tag as TextWatcher?)
                // setText runs after the old watcher is removed and before the new one is added,
                // so filling in the stored answer writes into no row's mAnswer.
                viewHolderFieldText.mFieldVehicleEdit.setText(vehicleRegister.mAnswer)
                // The watcher is kept in the view's tag so the next bind of this holder can find
                // and remove it.
                viewHolderFieldText.mFieldVehicleEdit.tag = object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {}

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {}

                    override fun afterTextChanged(s: Editable?) {
                        // The position is the one captured at bind time, and each edit replaces
                        // the whole answer; typing "AB" leaves mAnswer = "AB".
                        mValues[position].mAnswer = s.toString()

                    }
                }
                viewHolderFieldText.mFieldVehicleEdit.addTextChangedListener(viewHolderFieldText.mFieldVehicleEdit.tag as TextWatcher)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // A null showForm throws here; the view model sets it to false for the type row and to
        // true for each returned field.
        return if (mValues[position].showForm!!) VIEW_TYPE_FIELD_TEXT else VIEW_TYPE_VEHICLE
    }

    class TypeVehicleViewHolder(val mView: View, private val viewModel: RegisterVehicleViewModel, val mContext: Context) :
        RecyclerView.ViewHolder(mView) {

        val mTypeVehicleButton: Button = mView.findViewById(R.id.button_type_vehicle)
        val mLinearTypeVehicle: LinearLayout =
            mView.findViewById(R.id.linear_layout_type_vehicle)

        fun bind(vehicleRegister: VehicleRegister) {
            mLinearTypeVehicle.visibility = View.VISIBLE

            // When ConfigUtils.validateString rejects the stored type name, the button shows the
            // generic label instead.
            if (ConfigUtils.validateString(vehicleRegister.mTypeVehicle!!.typeVehicle)) {
                mTypeVehicleButton.text = vehicleRegister.mTypeVehicle!!.typeVehicle
            } else {
                mTypeVehicleButton.text = mContext.getString(R.string.tipo_vehiculo)
            }
            mTypeVehicleButton.setOnClickListener {
                // adapterPosition is read at click time, not bind time, so observers get the index
                // of the row that was tapped.
                viewModel.setTypeVehicleLiveData.value = adapterPosition
            }

        }
    }

    companion object {
        const val VIEW_TYPE_VEHICLE = 1
        const val VIEW_TYPE_FIELD_TEXT = 2
    }
}
