/*
 * Loads the vehicle registration form in two steps and turns the answers into JSON saved in
 * SharedPreferences. getDataFormVehicle fetches the vehicle-type row and keeps it in arrayForm;
 * getFieldTextVehicle then fetches the text fields for the chosen type and posts arrayForm
 * followed by those fields for the adapter to render. Results reach the screen only through the
 * LiveData fields for the list, messages, progress and save-button state. generateArrayJsonAnswer
 * reads the answers back out of the adapter's list, so it is meant to run after both loads and
 * after the user has typed.
 */
package com.android.americanassist.afiliado.vehicle.registervehicleused.viewmodel

import android.app.Activity
import android.content.SharedPreferences

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.android.americanassist.afiliado.R
import com.android.americanassist.afiliado.general.model.ApiRestResponse
import com.android.americanassist.afiliado.general.server.ApiRestHelper
import com.android.americanassist.afiliado.general.utils.ConfigUtils
import com.android.americanassist.afiliado.vehicle.connection.repository.VehicleRepository
import com.android.americanassist.afiliado.vehicle.registervehicleused.model.VehicleRegister
import com.android.americanassist.afiliado.vehicle.registervehicleused.view.VehicleRegisterAdapter

import org.json.JSONArray
import org.json.JSONObject

class RegisterVehicleViewModel : ViewModel() {

    /**
     * Used only to resolve the prompt text for a missing required answer.
     */
    var mActivity: Activity? = null
    var mVehicleRepository: VehicleRepository? = null

    /**
     * Carries the adapter position of a tapped vehicle-type button.
     */
    var setTypeVehicleLiveData = MutableLiveData<Int>()
    /**
     * Set on each getFieldTextVehicle call and written into the saved JSON under TYPE_VEHICLE.
     */
    var mTypeVehicleId: String? = null

    var showFieldTypeLiveData = MutableLiveData<List<VehicleRegister>>()
    var showMessageLiveData = MutableLiveData<String>()
    var showProgressBar = MutableLiveData<Boolean>()
    var showButtonSave = MutableLiveData<Boolean>()

    /**
     * Each accepted response from getDataFormVehicle is appended here, and the list becomes the
     * head of every field list.
     */
    val arrayForm = ArrayList<VehicleRegister>()


    fun setVehicleRepository(vehicleRepository: VehicleRepository) {
        mVehicleRepository = vehicleRepository
    }

    fun setActivity(activity: Activity) {
        mActivity = activity
    }

    fun getDataFormVehicle() {

        mVehicleRepository?.getDataVehicleForm(object :
            ApiRestHelper.GeneralResponseCallback<VehicleRegister> {

            override fun onSuccess(response: VehicleRegister?) {

                when (response!!.status) {
                    ApiRestResponse.Status.ACCEPTED -> {

                        // Marks the row to be shown as the type button.
                        response.showForm = false
                        arrayForm.add(response)
                        showFieldTypeLiveData.value = arrayForm
                        showProgressBar.value = false
                    }
                    ApiRestResponse.Status.MSG -> {
                        showProgressBar.value = false
                        showMessageLiveData.value = response.message
                    }
                    else -> {
                        showProgressBar.value = false
                        //FAIL
                        showMessageLiveData.value = response.message
                    }
                }
            }

            override fun onFailure(message: String?) {
                showProgressBar.value = false
                showMessageLiveData.value = message
            }

            // This failure only clears the progress bar and posts nothing else.
            override fun onFailure() {
                showProgressBar.value = false
            }
        })

    }

    /**
     * programServiceId and typeVehicleId go to the repository; typeVehicle is only the label
     * written onto the type row.
     */
    fun getFieldTextVehicle(typeVehicleId: String?, programServiceId:String?, typeVehicle: String?) {
        mTypeVehicleId = typeVehicleId

                    mVehicleRepository?.getValidateDataTypeVehicle(programServiceId,typeVehicleId,object :
                        ApiRestHelper.GeneralResponseCallback<VehicleRegister> {
                        override fun onSuccess(response: VehicleRegister?) {

                            // A new list is built, so the posted value is never arrayForm itself.
                            val finalList = arrayListOf<VehicleRegister>()
                            when (response!!.status) {
                                ApiRestResponse.Status.ACCEPTED -> {

                                   // This needs arrayForm[0], so getDataFormVehicle must have
                                   // succeeded first, or the index throws. It sets the label shown
                                   // on the type button.
                                   arrayForm[0].mTypeVehicle!!.typeVehicle = typeVehicle
                                    finalList.addAll(arrayForm)

                                    // The list and save flag are posted once per field with the
                                    // same growing list; with 3 fields the observer is called
                                    // three times, seeing 2, 3 and then 4 rows. With no fields
                                    // nothing is posted and the save button keeps its state.
                                    for (i in 0 until response.field!!.size) {
                                        response.field!![i].showForm = true
                                        finalList.add(response.field!![i])
                                        showFieldTypeLiveData.value = finalList
                                        showButtonSave.value = true
                                    }
                                }
                                ApiRestResponse.Status.MSG -> {
                                    // On a message the form shrinks to one new type row carrying
                                    // the chosen label, and saving is hidden.
                                    val vehicleRegister = VehicleRegister()
                                    vehicleRegister.showForm = false
                                    vehicleRegister.mTypeVehicle!!.typeVehicle = typeVehicle
                                    val arrayList: ArrayList<VehicleRegister> = arrayListOf(vehicleRegister)
                                    showButtonSave.value = false
                                    showMessageLiveData.value = response.message
                                    showFieldTypeLiveData.value = arrayList
                                }
                                else -> {
                                    // Other statuses do the same without posting a message.
                                    val vehicleRegister = VehicleRegister()
                                    vehicleRegister.showForm = false
                                    vehicleRegister.mTypeVehicle!!.typeVehicle = typeVehicle
                                    val arrayList: ArrayList<VehicleRegister> = arrayListOf(vehicleRegister)
                                    showButtonSave.value = false
                                    showFieldTypeLiveData.value = arrayList
                                }
                            }
                        }

                        // This failure posts the message only; the list and the save button stay
                        // as they were.
                        override fun onFailure(message: String?) {
                            showMessageLiveData.value = message
                        }

                        // Rebuilds the lone type row, as the non-accepted statuses do.
                        override fun onFailure() {
                            val vehicleRegister = VehicleRegister()
                            vehicleRegister.showForm = false
                            vehicleRegister.mTypeVehicle!!.typeVehicle = typeVehicle
                            val arrayList: ArrayList<VehicleRegister> = arrayListOf(vehicleRegister)
                            showButtonSave.value = false
                            showFieldTypeLiveData.value = arrayList
                        }
                    })

    }
    fun generateArrayJsonAnswer(
        vehicleRegisterAdapter: VehicleRegisterAdapter,
        pref: SharedPreferences
    ): Boolean {

        // Stays false unless a required field lacks a valid answer; the loop still visits every
        // row after an error.
        var error = false

        val formList: List<VehicleRegister> = vehicleRegisterAdapter.mValues
        val jsonArray =  JSONArray()
        // index 0 holds the vehicle type row, answers start at 1
        for (i in 1 until formList.size) {
            val formDetail: VehicleRegister = formList[i]
            val jsonObject = JSONObject()
            if (formDetail.isRequired == 1) {
                if (!ConfigUtils.validateString(formDetail.mAnswer)) {
                    // Each missing required field overwrites the message, so the last one is what
                    // is shown, and that row still adds an empty object below.
                    showMessageLiveData.value = "${mActivity?.getString(R.string.ingrese)} ${formDetail.placeHolder}"
                    error = true
                } else {
                    jsonObject.put(formDetail.descriptionField!!, formDetail.mAnswer)
                }
            }else{
                // With Android's org.json, putting a null answer removes the key, which leaves an
                // empty object for that row.
                jsonObject.put(formDetail.descriptionField!!, formDetail.mAnswer)
            }
            // Exactly one object is appended per row, so array index i-1 matches form row i.
            jsonArray.put(jsonObject)
        }
        // The type id goes in its own trailing object; 2 fields give [{f1}, {f2}, {TIPO_VEHICULO:
        // id}], and with no id the last object is empty.
        val jsonObjectTypeVehicle = JSONObject()
        if (mTypeVehicleId != null) {
            jsonObjectTypeVehicle.put(TYPE_VEHICLE, mTypeVehicleId)
        }
        jsonArray.put(jsonObjectTypeVehicle)

        // The array is saved even when error is true; apply writes asynchronously.
        val editor = pref.edit()
        editor.putString(DATA_VEHICLE, jsonArray.toString())
        editor.apply()
        // true means a message about a missing required answer has been posted.
        return error
    }

    companion object {
        const val DATA_VEHICLE = "data_new_vehicle"
        const val TYPE_VEHICLE = "TIPO_VEHICULO"
    }
}
