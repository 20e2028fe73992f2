/*
 * setConnections must run before any request, because it builds the lateinit context, preferences
 * and repositories that the requests use. The setters store the ids that both requests send, and
 * checkTracker stores the position. getServiceInfoViewModel fills information or message, and
 * sendData routes an ActionView into toweb, toApp or a service request. Every result leaves
 * through a LiveData that the view observes. load is raised with value on the calling thread and
 * lowered with postValue from the callbacks.
 */
package com.android.americanassist.afiliado.assistance.servicedescription.viewmodel

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.android.americanassist.afiliado.R
import com.android.americanassist.afiliado.assistance.request.repository.AssistanceRepository
import com.android.americanassist.afiliado.assistance.servicedescription.model.ActionView
import com.android.americanassist.afiliado.assistance.servicedescription.model.ServiceInformation
import com.android.americanassist.afiliado.assistance.servicedescription.model.ServiceInformationRepository
import com.android.americanassist.afiliado.detailAssistance.model.ValidateServiceResponse
import com.android.americanassist.afiliado.general.server.ApiRestHelper
import com.android.americanassist.afiliado.general.server.GPSTracker
import com.android.americanassist.afiliado.general.utils.UserUtils

/**
 * Loads the description of a service and carries out its action: a call-type service is
 * requested at the user's position and its phone dialled, a web-type one opens its page and an
 * app-type one the partner app.
 */
class ServiceInformationViewModel : ViewModel() {

    /**
     * Each outcome has its own LiveData, exposed read-only by the getters below, so the view can
     * react to each kind separately.
     */
    private val information = MutableLiveData<ServiceInformation>()
    private val load = MutableLiveData<Boolean>()
    private val message = MutableLiveData<String>()
    private val tocall = MutableLiveData<String>()
    private val toweb = MutableLiveData<String>()
    /**
     * Carries the preferences object itself, so the observer receives the stored user data
     * together with the signal.
     */
    private val toApp = MutableLiveData<SharedPreferences>()
    private val showCallCenter = MutableLiveData<ArrayList<String>>()
    private val createService = MutableLiveData<String>()

    /**
     * Assigned only in setConnections. Reading any of these before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mContext: Context
    private lateinit var mPreferences: SharedPreferences
    private lateinit var mServiceInformationRepository: ServiceInformationRepository
    private lateinit var mAssistanceRepository: AssistanceRepository

    /**
     * These start as empty strings and are sent as they are if the screen never sets them.
     */
    private var assistanceType = ""
    private var serviceId = ""
    private var planId = ""
    private var programId = ""
    private var carId = ""
    private var costs = ""
    /**
     * They stay empty, or keep earlier values, when checkTracker finds no location, and
     * requestCallService sends them that way.
     */
    private var latitude = ""
    private var longitude = ""

    fun getInformation(): LiveData<ServiceInformation> = information
    fun getLoad(): LiveData<Boolean> = load
    fun getMessage(): LiveData<String> = message
    fun getTocall(): LiveData<String> = tocall
    fun getToweb(): LiveData<String> = toweb
    fun getToApp(): LiveData<SharedPreferences> = toApp
    fun getShowCallCenter(): LiveData<ArrayList<String>> = showCallCenter
    fun getCreateService(): LiveData<String> = createService

    fun setConnections(context: Context) {
        // The application context outlives the screen, so holding it in the ViewModel does not
        // keep the activity alive.
        mContext = context.applicationContext
        // PamData is where requestCallService later reads cliente, idcuenta, country,
        // isBeneficiary and idBeneficiary.
        mPreferences = mContext.getSharedPreferences("PamData", Context.MODE_PRIVATE)
        mServiceInformationRepository = ServiceInformationRepository(mContext)
        mAssistanceRepository = AssistanceRepository(mContext)
    }

    fun setAssistanceType(assistanceType: String) {
        this.assistanceType = assistanceType
    }

    fun setServiceId(serviceId: String) {
        this.serviceId = serviceId
    }

    fun setPlanId(planId: String) {
        this.planId = planId
    }

    fun setProgramId(programId: String) {
        this.programId = programId
    }

    fun setCarId(carId: String) {
        this.carId = carId
    }

    fun setCosts(costs: String) {
        this.costs = costs
    }

    /**
     * Keeps the user's position for the request of a call-type service.
     */
    fun checkTracker(gpsTracker: GPSTracker) {
        // Without a location the fields are left untouched and the tracker's settings alert is
        // shown instead.
        if (gpsTracker.canGetLocation()) {
            // The doubles become text, for example 19.4326 becomes "19.4326", because the request
            // takes its position as strings.
            latitude = gpsTracker.getLatitude().toString()
            longitude = gpsTracker.getLongitude().toString()
        } else {
            gpsTracker.showSettingsAlert()
        }
    }

    fun getServiceInfoViewModel() {
        // value is used here because this is called from the main thread. The callbacks below use
        // postValue, which also works off it.
        load.value = true
        mServiceInformationRepository.getServiceInfoRepository(serviceId, assistanceType, planId,
            object : ApiRestHelper.GeneralResponseCallback<ServiceInformation> {
                override fun onSuccess(response: ServiceInformation) {
                    load.postValue(false)
                    information.postValue(response)
                }

                override fun onFailure(error: String?) {
                    load.postValue(false)
                    message.postValue(error)
                }

                // The overload without a message posts the generic error_desconocido text, so the
                // view always has something to show.
                override fun onFailure() {
                    load.postValue(false)
                    message.postValue(mContext.getString(R.string.error_desconocido))
                }
            })
    }

    fun sendData(actionView: ActionView) {
        // A type other than the three listed, such as "normal", matches no branch and nothing
        // happens.
        when (actionView.getType()) {
            "call_type" -> requestCallService(actionView.getValue())
            "web_type" -> toweb.value = actionView.getValue()
            "app_type" -> toApp.value = mPreferences
        }
    }

    /**
     * Requests the service now, at the user's position, then dials its phone; the success dialog
     * is waiting when the user comes back. If the request fails, the user is offered the call
     * center with the reason.
     */
    private fun requestCallService(phone: String) {
        load.value = true
        // A beneficiary sends the stored idBeneficiary, or an empty string if none is stored. The
        // account holder sends "0".
        val beneficiaryId = if (mPreferences.getBoolean("isBeneficiary", false)) mPreferences.getString("idBeneficiary", "") else "0"
        // An immediate request ("EME") at the tracked position. The arguments are positional, so
        // their order must match getValidateService exactly.
        mAssistanceRepository.getValidateService(mPreferences.getString("cliente", ""), mPreferences.getString("idcuenta", ""),
            planId, serviceId, "EME", "", latitude, longitude, "", mPreferences.getString("country", ""), "",
            programId, "", carId, beneficiaryId, "0", "", "", UserUtils.getTokenAuth(mContext), costs, 0, "", "",
            "false", "", object : ApiRestHelper.ValidateServiceCallback {
                override fun onSuccess(response: ValidateServiceResponse) {
                    load.postValue(false)
                    // The server's message goes to createService for the success dialog, and the
                    // phone goes to tocall for dialling.
                    createService.postValue(response.message)
                    tocall.postValue(phone)
                }

                override fun onFailure(error: String) {
                    load.postValue(false)
                    // The list is [reason, phone], and its observer must read the items in that
                    // order.
                    showCallCenter.postValue(arrayListOf(error, phone))
                }
            })
    }
}
