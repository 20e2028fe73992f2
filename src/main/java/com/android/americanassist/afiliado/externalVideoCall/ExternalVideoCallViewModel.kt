/*
 * Holds the input state and the two network flows behind the external video call screen.
 * setConnections must run before consultCountries or sendData, since both dereference the
 * repository with !! and use mContext for message text. Each request posts load true, then load
 * false in both callbacks, and reports problems through showMessage. A non-empty country list goes
 * to showCountries, and a valid code response posts goActivityValidateCode.
 */
package com.android.americanassist.afiliado.externalVideoCall

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.android.americanassist.afiliado.R
import com.android.americanassist.afiliado.externalVideoCall.model.CountryResponse
import com.android.americanassist.afiliado.general.server.ApiRestHelper
import com.android.americanassist.afiliado.general.utils.ConfigUtils
import com.android.americanassist.afiliado.trackingdetail.CallAvailabilityResponse
import com.android.americanassist.afiliado.videocall.model.endpoints.VideoCallRepository

class ExternalVideoCallViewModel : ViewModel() {
    /**
     * Null until setConnections is called.
     */
    private var mVideoCallRepository: VideoCallRepository? = null
    /**
     * Used only to resolve message strings inside the repository callbacks.
     */
    lateinit var mContext : Context
    val load = MutableLiveData<Boolean>()
    /**
     * Only ever posted true, so observers treat any emission as the signal to navigate.
     */
    val goActivityValidateCode = MutableLiveData<Boolean>()
    val showMessage = MutableLiveData<String>()
    val showCountries = MutableLiveData<List<CountryResponse>>()

    /**
     * Stays a default CountryResponse until the user picks a country, and its code is what
     * correctlyValidatedCountryCode checks.
     */
    var country = CountryResponse()
    var assistanceNumber: String = ""
    fun setConnections(
        videoCallRepository: VideoCallRepository,
        context: Context
    ) {

        mVideoCallRepository = videoCallRepository
        mContext = context
    }

    fun consultCountries(){

        load.postValue(true)

        // postValue is used so these updates are valid from whichever thread the callback runs on.
        mVideoCallRepository!!.getCountriesRepository(object : ApiRestHelper.CountriesCallback{

            override fun onSuccess(response: List<CountryResponse>?) {
                load.postValue(false)
                // An empty list posts a message instead of a list, so the dropdown keeps whatever
                // adapter it already had.
                if(response!!.isNotEmpty()){
                    showCountries.postValue(response)
                }
                else{
                    showMessage.postValue(mContext.getString(R.string.sin_datos_por_favor_intente_mas_tarde))
                }
            }

            override fun onFailure(message:String?) {
                load.postValue(false)
                showMessage.postValue(message)
            }
        })
    }

    fun sendData(assistanceId : String, codeCountry: String){

        load.postValue(true)

        mVideoCallRepository!!.sendRequestCodeRepository(assistanceId, codeCountry, object : ApiRestHelper.CodeCallback{

            override fun onSuccess(response: CallAvailabilityResponse?) {
                load.postValue(false)
                // The check is == true, so a null or false isValid() both take the else branch.
                if(response!!.isValid() == true){
                    goActivityValidateCode.postValue(true)
                    // Both values are posted: the activity navigates and also shows the success
                    // toast.
                    showMessage.postValue(mContext.getString(R.string.se_ha_enviado_codigo_exitosamente))
                }
                else{
                    showMessage.postValue(mContext.getString(R.string.no_se_ha_enviado_codigo))
                }
            }

            override fun onFailure(message:String?) {
                load.postValue(false)
                showMessage.postValue(message)
            }
        })
    }


    fun saveSelectedCountry(countryValid: CountryResponse){
        country = countryValid
    }

    fun saveAssistanceNumber(assistanceNumberValid : String){
        assistanceNumber = assistanceNumberValid
    }

    fun correctlyValidatedAssistanceNumber(): Boolean{
        // The result is exactly what ConfigUtils.validateString returns for the cached text.
        if (ConfigUtils.validateString(assistanceNumber)){
            return true
        }
        return false
    }

    fun correctlyValidatedCountryCode(): Boolean{
        // Checks only the selected country's code, which comes from the dropdown item the user
        // clicked.
        if (ConfigUtils.validateString(country.code)){
            return true
        }
        return false
    }
}
