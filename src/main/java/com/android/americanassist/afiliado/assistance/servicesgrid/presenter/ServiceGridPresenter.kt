/*
 * Presenter for a service grid screen: it reads affiliate data from the private "PamData"
 * preferences once at construction, starts requests on the assistance, schedule and vehicle
 * repositories, and reports each outcome back to the view. Most requests turn the view's loader on
 * before the call and off again in every callback branch. Selecting a service runs validateCost,
 * then validateEmergencyService, then validateFlowEmergency, which ends in a dialog, a date and
 * hour picker, or validateVehicleService. That last method branches to the vehicle list, the
 * description screen or question validation. The stored "data_new_vehicle" and "used_vehicle"
 * values are sent with each validation and reset to "[]" and false once a validation succeeds
 * without pending questions.
 */
package com.android.americanassist.afiliado.assistance.servicesgrid.presenter

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences

import com.android.americanassist.afiliado.R
import com.android.americanassist.afiliado.assistance.request.repository.AssistanceRepository
import com.android.americanassist.afiliado.assistance.servicedescription.view.ServiceDescriptionActivity
import com.android.americanassist.afiliado.assistance.servicesgrid.model.Assistance
import com.android.americanassist.afiliado.assistance.servicesgrid.model.InformationAssistance
import com.android.americanassist.afiliado.detailAssistance.model.ValidateServiceResponse
import com.android.americanassist.afiliado.general.model.ApiRestResponse
import com.android.americanassist.afiliado.general.server.ApiRestHelper
import com.android.americanassist.afiliado.general.utils.UserUtils
import com.android.americanassist.afiliado.schedules.ScheduleAssistanceRepository
import com.android.americanassist.afiliado.schedules.model.ResponseValidateScheduleAssistance
import com.android.americanassist.afiliado.selectlocation.SelectLocationDialog
import com.android.americanassist.afiliado.vehicle.connection.repository.VehicleRepository
import com.android.americanassist.afiliado.vehicle.model.CarInformationResponse
import com.android.americanassist.afiliado.vehicle.model.GetVehiclesResponse

import java.util.ArrayList

import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Holds no request state beyond the preference values read in init, so a new instance is needed to
 * see preferences changed after construction.
 */
class ServiceGridPresenter(context: Context,
                           view: ServiceGridContract.View
) : ServiceGridContract.Presenter {

    /**
     * Exposed as a plain JVM field; every repository callback reports through this view, so
     * replacing it redirects later results.
     */
    @JvmField
    internal var mView: ServiceGridContract.View = view

    private val mAssistanceRepository: AssistanceRepository
    private val mScheduleAssistanceRepository: ScheduleAssistanceRepository
    /**
     * Only assigned when a validation is sent (executeValidateService or
     * sendValidationOfAScheduledService); reading it before either call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var usedVehicle : String
    private val mContext: Context

    var mVehicleRepository: VehicleRepository
    /**
     * Shared editor reassigned by each success callback; every write block ends with apply, so
     * nothing waits on it between calls.
     */
    private var editor: SharedPreferences.Editor? = null

    internal var prefs: SharedPreferences
    var country: String
    var cve: String
    var beneficiaryId: String
    var token: String
    var affiliateId: String

    init {
        mContext = context
        mAssistanceRepository = AssistanceRepository(context)
        mScheduleAssistanceRepository = ScheduleAssistanceRepository(mContext)

        mVehicleRepository = VehicleRepository(mContext)
        //Obtenemos las preferencias
        prefs = mContext.getSharedPreferences("PamData", Context.MODE_PRIVATE)
        // A missing key yields null, and null.toString() gives the text "null", so country and cve
        // are never null but may hold "null".
        country = prefs.getString("country", null).toString()
        cve = prefs.getString("cliente", null).toString()
        // Here the default is "", so a missing beneficiary or affiliate id becomes an empty string
        // rather than "null".
        beneficiaryId = prefs.getString("idBeneficiary", "").toString()
        // The token is read once; a token refreshed later is not seen by this instance.
        token = UserUtils.getTokenAuth(mContext)
        affiliateId = prefs.getString("idafiliado", "").toString()
    }

    override fun start() {}


    override fun getServices(accountId: String, planId: String, familyId: String) {
        mView.isLoading(true)
        // The loader is not turned off here; GetServicesCallback receives familyId and this
        // presenter to handle the response.
        mAssistanceRepository.getServicesUser(country, cve, accountId, planId, GetServicesCallback(familyId, this))
    }

    override fun getValidateQuestion(informationAssistance: InformationAssistance) {
        mView.isLoading(true)
        mAssistanceRepository.validateQuestionToServiceRepository(informationAssistance.idService, informationAssistance.idAccount, ValidateQuestionCallback(informationAssistance, this))
    }

    override fun getVehicles(informationAssistance: InformationAssistance) {
        mView.isLoading(true)
        // The affiliate id and the assistance's program service id select which vehicles are
        // listed.
        mVehicleRepository.getRegisteredVehicles(affiliateId, 0, informationAssistance.idProgramService, object : ApiRestHelper.GetVehiclesCallback {
            override fun onSuccess(getVehiclesResponse: GetVehiclesResponse?) {
                //Si la respuesta trae este dato guardamos en el sharedPreferences.
                editor = prefs.edit()
                // The flag is written only when the response carries it, so an absent value leaves
                // any previously stored create_vehicle flag unchanged.
                if (getVehiclesResponse?.createVehicle != null) {
                    editor?.putBoolean(CREATE_VEHICLE, getVehiclesResponse.createVehicle)
                }
                editor?.apply()

                // Only the models list is copied into the CarInformationResponse passed to the
                // view, together with the assistance the user picked.
                val carInformationResponse = CarInformationResponse()
                carInformationResponse.models = getVehiclesResponse!!.models
                mView.displayCar(carInformationResponse, informationAssistance)
                mView.isLoading(false)
            }

            override fun onFailure(message: String?) {
                mView.displayError(message!!)
                mView.isLoading(false)
            }
        })
    }

    override fun executeValidateService(informationAssistance: InformationAssistance) {
        mView.isLoading(true)
        // A missing key reads as "", so the request sends either the stored new-vehicle data or an
        // empty string.
        val data_new_vehicle = if(prefs.getString("data_new_vehicle", "")!!.length > 0) prefs.getString("data_new_vehicle", "")!! else ""
        // The stored boolean is sent as the text "true" or "false", and the same text is kept in
        // usedVehicle.
        val used_vehicle = prefs.getBoolean("used_vehicle", false).toString()
        usedVehicle = used_vehicle

        // All arguments are positional, so their order must match getValidateService; reference is
        // passed twice and the last argument is always "".
        mAssistanceRepository.getValidateService(cve, informationAssistance.idAccount, informationAssistance.idPlan, informationAssistance.getAssistance().idService, informationAssistance.isEmergency, informationAssistance.dateProgram, informationAssistance.latitude, informationAssistance.longitude.toString(), informationAssistance.address, country, informationAssistance.reference, informationAssistance.getAssistance().idProgramService, informationAssistance.reference, informationAssistance.idCar, beneficiaryId, informationAssistance.isAccident, informationAssistance.entity1, informationAssistance.entity2, token, informationAssistance.costs, informationAssistance.hourProgram, informationAssistance.paymentType, data_new_vehicle, used_vehicle, "", object : ApiRestHelper.ValidateServiceCallback {
            override fun onSuccess(validateServiceResponse: ValidateServiceResponse?) {
                // When the server returns questions, the view shows them and the stored vehicle
                // data is kept for the answered resubmission; only a question-free success clears
                // it.
                if (validateServiceResponse!!.questions.isNotEmpty()) {
                    mView.displayQuestion(validateServiceResponse.questions, informationAssistance)
                } else {
                    mView.displayDialog(validateServiceResponse.message, "exito_una_opcion", informationAssistance, "")
                   
                    // Resets the new-vehicle data to "[]" and used_vehicle to false so the next
                    // request does not resend this vehicle.
                    editor = prefs.edit()
                    editor?.putString("data_new_vehicle", "[]")
                    editor?.putBoolean("used_vehicle", false)
                    editor?.apply()
                }
                mView.isLoading(false)
            }

            override fun onFailure(message: String?) {
                mView.displayError(message!!)
                mView.isLoading(false)
            }
        })
    }

    override fun sendValidationOfAScheduledService(mInformationAssistance: InformationAssistance) {
        // A null car id is sent as an empty form part instead of being omitted.
        val idCar = if(mInformationAssistance.idCar != null) mInformationAssistance.idCar else ""
        val data_new_vehicle = if(prefs.getString("data_new_vehicle", "")!!.length > 0) prefs.getString("data_new_vehicle", "")!! else ""
        val used_vehicle = prefs.getBoolean("used_vehicle", false).toString()
        usedVehicle = used_vehicle

        mView.isLoading(true)
        // Each field goes as its own multipart form part built by createPartFromString; one part
        // is always empty, and the list argument is always an empty ArrayList.
        mScheduleAssistanceRepository.sendScheduleAssistance(
                createPartFromString(mInformationAssistance.idProgramService),
                createPartFromString(mInformationAssistance.isAccident), createPartFromString(mInformationAssistance.latitude),
                createPartFromString(mInformationAssistance.longitude), createPartFromString(mInformationAssistance.address),
                createPartFromString(mInformationAssistance.reference), createPartFromString(mInformationAssistance.idService),
                createPartFromString(""), createPartFromString(mInformationAssistance.entity1),
                createPartFromString(mInformationAssistance.entity2), createPartFromString(mInformationAssistance.costs),
                createPartFromString(idCar), createPartFromString(mInformationAssistance.dateProgram),
                createPartFromString(mInformationAssistance.hourProgram.toString() + ""), ArrayList(),
                createPartFromString(mInformationAssistance.paymentType), createPartFromString(data_new_vehicle),
                createPartFromString(used_vehicle), object : ApiRestHelper.SendAnswerQuestionsAndScheduleAssistanceCallback {
            // The loader is hidden before the success dialog, then the same vehicle reset as a
            // question-free validation runs.
            override fun onSuccess(responseValidateScheduleAssistance: ResponseValidateScheduleAssistance) {
                mView.isLoading(false)
                mView.displayDialog(responseValidateScheduleAssistance.message!!, "exito_una_opcion", mInformationAssistance, "")

                editor = prefs.edit()
                editor?.putString("data_new_vehicle", "[]")
                editor?.putBoolean("used_vehicle", false)
                editor?.apply()
            }

            // Failures hide the loader and show the message.
            override fun onFailure(message: String) {
                mView.isLoading(false)
                mView.displayError(message)
            }

            // The error code is not used; this branch behaves exactly like onFailure.
            override fun onFailureWithErrorCode(message: String, errorCode: Int) {
                mView.isLoading(false)
                mView.displayError(message)
            }
        })
    }

    override fun validateInformationPayment(informationAssistance: InformationAssistance, selectLocationDialog: SelectLocationDialog) {
        mView.isLoading(true)
        mAssistanceRepository.validateInformationPaymentRepository(object : ApiRestHelper.GeneralResponseCallback<ApiRestResponse> {
            override fun onSuccess(response: ApiRestResponse?) {
                // ACCEPTED continues to emergency validation, ALERT asks for an identification
                // number, and MSG or any other status shows the server's detail text.
                if (response!!.status == ApiRestResponse.Status.ACCEPTED) {
                    mView.validationAssistanceEmergency(informationAssistance, selectLocationDialog)
                } else if(response.status == ApiRestResponse.Status.ALERT) {
                    mView.showDialogInputIdNumber(informationAssistance, selectLocationDialog)
                } else if(response.status == ApiRestResponse.Status.MSG) {
                    mView.displayError(response.detail!!)
                } else {
                    mView.displayError(response.detail!!)
                }

                mView.isLoading(false)
            }

            override fun onFailure(message: String) {
                mView.displayError(message)
                mView.isLoading(false)
            }

            // A failure without a message falls back to the generic unknown-error string.
            override fun onFailure() {
                mView.displayError(mContext.getString(R.string.error_desconocido))
                mView.isLoading(false)
            }
        })
    }

    /**
     * Follows the ALERT branch of validateInformationPayment; on ACCEPTED the same emergency
     * validation continues with the dialog the user came from.
     */
    override fun sendIdentificationNumber(informationAssistance: InformationAssistance, identificationNumber: String, selectLocationDialog: SelectLocationDialog) {
        mView.isLoading(true)
        mAssistanceRepository.updateDataUserRepository(identificationNumber, object : ApiRestHelper.GeneralResponseCallback<ApiRestResponse> {
            override fun onSuccess(response: ApiRestResponse?) {
                if (response!!.status == ApiRestResponse.Status.ACCEPTED) {
                    mView.validationAssistanceEmergency(informationAssistance, selectLocationDialog)
                } else if(response.status == ApiRestResponse.Status.MSG) {
                    mView.displayError(response.detail!!)
                } else {
                    mView.displayError(response.detail!!)
                }

                mView.isLoading(false)
            }

            // Both failure callbacks only hide the loader, so the user sees no error text for a
            // failed identification update.
            override fun onFailure(message: String?) {
                mView.isLoading(false)
            }

            override fun onFailure() {
                mView.isLoading(false)
            }
        })
    }

    override fun validateCost(informationAssistance: InformationAssistance, familyId: String) {
        // Costs are reset to "0" before any check, so a previously computed cost never carries
        // into this selection.
        informationAssistance.costs = "0"
        // Compared with the UNAVAILABLE value of a freshly built Assistance; a match shows the
        // "excedente" dialog and stops the flow.
        if (informationAssistance.getAssistance().availables == Assistance().UNAVAILABLE) {
            mView.displayDialog(mContext.getString(R.string.message_service_alert), "excedente", informationAssistance, familyId)
        } else {
            // For a shared event, a remaining count of "0" or less also shows the "excedente"
            // dialog; for example "3" passes on to the emergency check. Integer.valueOf throws
            // NumberFormatException if NUM_EVENTO is empty or not numeric.
            if (prefs.getString("TIPO_EVENTO", "") == "Compartido") {
                if (Integer.valueOf(prefs.getString("NUM_EVENTO", "")!!) <= 0) {
                    mView.displayDialog(mContext.getString(R.string.message_service_alert), "excedente", informationAssistance, familyId)
                    return
                }
            }
            validateEmergencyService(informationAssistance, familyId)
        }
    }

    override fun validateEmergencyService(informationAssistance: InformationAssistance, familyId: String) {
        // Marks the request as an emergency before the flow; validateFlowEmergency may overwrite
        // it with "PRO" for video-call services.
        informationAssistance.isEmergency = "EME"
        validateFlowEmergency(informationAssistance, familyId)
    }

    override fun validateVehicleService(informationAssistance: InformationAssistance, familyId: String, isViewServiceDescription: Boolean) {
        // Family "1" first loads the user's vehicles; other families open the description screen
        // or go straight to question validation.
        if (familyId == "1") {
            getVehicles(informationAssistance)
        } else if (isViewServiceDescription) {
            goViewServiceDescription(informationAssistance)
        } else {
            getValidateQuestion(informationAssistance)
        }
    }

    //Envio de partes del request.
    private fun createPartFromString(data: String?): RequestBody {
        // Null becomes an empty form part, so optional fields are still sent as parts.
        return if (data == null) {
            RequestBody.create(MultipartBody.FORM, "")
        } else {
            RequestBody.create(MultipartBody.FORM, data)
        }
    }

    override fun goViewServiceDescription(informationAssistance: InformationAssistance) {
        // The extras carry the selected assistance's type, service id and program id, plus the
        // plan, car and cost of this request.
        val intent = Intent(mContext, ServiceDescriptionActivity::class.java)
        intent.putExtra("assistance_type", informationAssistance.getAssistance().assistanceType)
        intent.putExtra("identificaci\u00f3n_de_la_asistencia", informationAssistance.getAssistance().idService)
        intent.putExtra("program_id", informationAssistance.getAssistance().idProgramService)
        intent.putExtra("plan-id", informationAssistance.idPlan)
        intent.putExtra("car_id", informationAssistance.idCar)
        intent.putExtra("costs_event", informationAssistance.costs)
        // The loader is hidden before leaving, since the new screen replaces this one in front of
        // the user.
        mView.isLoading(false)
        mContext.startActivity(intent)
    }

    private fun validateFlowEmergency(informationAssistance: InformationAssistance, familyId: String) {
        // A null video-call flag, or any value other than 1, takes the normal path; a value of 1
        // makes the service scheduled ("PRO") and asks the view for a date and hour.
        if (informationAssistance.getAssistance().isVideoCall == null || (informationAssistance.getAssistance().isVideoCall.toInt() != 1)) {
            // When the status is true the user picks between urgent and scheduled in a two-option
            // dialog, and the flow continues from that choice.
            if (informationAssistance.getAssistance().status) {
                mView.displayDialog(mContext.getString(R.string.indicanos_si_se_trata_de_una_emergencia), "urgente_dos_opciones", informationAssistance, familyId)
            } else {
                // A call, web or app service is not dispatched: its description screen offers its action.
                validateVehicleService(informationAssistance, familyId, informationAssistance.getAssistance().assistanceType in arrayOf("call_type", "web_type", "app_type"))
            }
        } else {
            informationAssistance.isEmergency = "PRO"
            mView.showDateHour()
        }
    }

    /**
     * Preference keys; "used_vehicle" is also written as a literal elsewhere in this class, so
     * both spellings must stay identical.
     */
    companion object {
        const val CREATE_VEHICLE = "create_vehicle"
        const val USED_VEHICLE = "used_vehicle"
    }

}
