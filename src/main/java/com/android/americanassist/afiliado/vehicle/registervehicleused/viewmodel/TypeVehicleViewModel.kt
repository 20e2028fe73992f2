/*
 * Fetches the used-vehicle form through the repository and publishes the form's vehicle types on
 * showDataTypeVehicle for observers. setVehicleRepository must be called before
 * getDataTypeVehicle, or the safe call sends no request and nothing is published.
 */
package com.android.americanassist.afiliado.vehicle.registervehicleused.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.android.americanassist.afiliado.general.model.ApiRestResponse
import com.android.americanassist.afiliado.general.server.ApiRestHelper
import com.android.americanassist.afiliado.vehicle.connection.repository.VehicleRepository
import com.android.americanassist.afiliado.vehicle.registervehicleused.model.TypeVehicle
import com.android.americanassist.afiliado.vehicle.registervehicleused.model.VehicleRegister

/**
 * Loads the vehicle types offered by the used-vehicle form of the country.
 */
class TypeVehicleViewModel : ViewModel() {

    var mVehicleRepository: VehicleRepository? = null

    var showDataTypeVehicle = MutableLiveData<List<TypeVehicle>>()

    fun setVehicleRepository(vehicleRepository: VehicleRepository) {
        mVehicleRepository = vehicleRepository
    }

    fun getDataTypeVehicle() {
        mVehicleRepository?.getDataVehicleForm(object :
            ApiRestHelper.GeneralResponseCallback<VehicleRegister> {

            override fun onSuccess(response: VehicleRegister?) {
                // Only an ACCEPTED reply updates the LiveData. A null reply, any other status and
                // both failure callbacks keep the last value. A missing types list is published as
                // an empty list, so observers always get a non-null list.
                if (response?.status == ApiRestResponse.Status.ACCEPTED) {
                    showDataTypeVehicle.value = response.typesVehicle ?: ArrayList()
                }
            }

            override fun onFailure(message: String?) {
            }

            override fun onFailure() {
            }
        })
    }
}
