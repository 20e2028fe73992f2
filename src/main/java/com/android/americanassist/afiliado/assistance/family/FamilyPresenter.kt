/*
 * Drives the family services menu. At construction it reads the country, client id, beneficiary id
 * and auth token from the PamData preferences. It then sends requests through the assistance,
 * vehicle and app repositories and passes each result or error to the view from the callbacks.
 * Before a service is requested, validateCost, validateEmergencyService, validateVehicleService
 * and getValidateQuestion run as a chain, each stopping at a dialog or passing the assistance on,
 * and the chain ends in executeValidateService or the map. The panic button path fetches its own
 * configuration and then registers an emergency service.
 */
package com.android.americanassist.afiliado.assistance.family

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.widget.Toast

import com.android.americanassist.afiliado.R
import com.android.americanassist.afiliado.assistance.request.repository.AssistanceRepository
import com.android.americanassist.afiliado.assistance.servicesgrid.model.ExistingQuestionsResponse
import com.android.americanassist.afiliado.assistance.servicesgrid.model.InformationAssistance
import com.android.americanassist.afiliado.assistance.servicesgrid.model.Service
import com.android.americanassist.afiliado.assistance.servicesgrid.model.ServicesResponse
import com.android.americanassist.afiliado.call.GetPhonesAndAccountsResponse
import com.android.americanassist.afiliado.detailAssistance.model.ValidateServiceResponse
import com.android.americanassist.afiliado.general.DrawerActivity
import com.android.americanassist.afiliado.general.model.DataPanicResponse
import com.android.americanassist.afiliado.general.repository.AppRepository
import com.android.americanassist.afiliado.general.server.ApiRestHelper
import com.android.americanassist.afiliado.general.utils.UserUtils
import com.android.americanassist.afiliado.vehicle.connection.repository.VehicleRepository
import com.android.americanassist.afiliado.vehicle.model.CarInformationResponse

/**
 * Presenter encargado de conectar la vista del menu de servicios en el rol familia
 * con los respectivos modelos
 */

class FamilyPresenter(context: Context, view: FamilyContract.View, activity: Activity) : FamilyContract.Presenter{

    var mView=view
    var mContext = context
    /**
     * Must be a DrawerActivity, because getServices casts it to one to update the action bar; any
     * other Activity makes that cast throw ClassCastException.
     */
    private var mActivity = activity
    private var mServicesResponse: ServicesResponse? = null
    private var mAssistanceRepository:AssistanceRepository
    var mVehicleRepository:VehicleRepository
    var mAppRepository:AppRepository

    internal lateinit var  prefs: SharedPreferences
    var country:String
    var cve:String
    var beneficiaryId:String
    var token:String

    companion object {
        /**
         * Compared with the service's availables text in validateCost; only this exact value skips
         * the zero-events check.
         */
        const val UNLIMITED_AVAILABILITY = "Ilimitado"
    }
    init {
        mAssistanceRepository = AssistanceRepository(context)
        mVehicleRepository = VehicleRepository(mContext)
        mAppRepository = AppRepository(mContext)
        // The reads below need prefs to be assigned first; reading the lateinit field before this
        // line would throw.
        prefs = mContext.getSharedPreferences("PamData", Context.MODE_PRIVATE)
        // Country and client id have no default, so a missing entry makes the !! throw and the
        // presenter cannot be built; the beneficiary id has a default and does not throw this way.
        country=prefs.getString("country",null)!!
        cve= prefs.getString("cliente",null)!!
        beneficiaryId = prefs.getString("idBeneficiary", "")!!
        // The token is read once here for executeValidateService, while the panic flow reads it
        // again on every call.
        token = UserUtils.getTokenAuth(mContext)
    }

    /**
     * Copies the response's services, stores the event data, updates the drawer's action bar with
     * the shared events left and then shows the list.
     */
    override fun getServices(accountId: String, planId: String) {
        mView.isLoading(true)
        mAssistanceRepository.getServicesUser(country,cve,accountId, planId,object :
                ApiRestHelper.ServicesUserCallback {
            override fun onSuccess(servicesResponse: ServicesResponse?) {
                val families:MutableList<Service> = ArrayList()
                // A null response or null list leaves families empty, but the servicesResponse!!
                // below still throws when the response itself is null.
                if(servicesResponse?.service!=null) {
                    val size =  servicesResponse.service.size
                    if(size>0) {
                        var i =  0
                        do {
                            families.add(servicesResponse.service.get(i))
                        } while (++i < size)
                    }
                }

                // Saves the event type and count of this response under TIPO_EVENTO and
                // NUM_EVENTO; apply writes them asynchronously.
                val editor: SharedPreferences.Editor = prefs.edit()
                editor.putString("TIPO_EVENTO", servicesResponse?.typeEvent)
                editor.putString("NUM_EVENTO", servicesResponse?.numEvents)
                editor.apply()

                (mActivity as DrawerActivity).setEventAvailableActionBar(getEventAvailable(servicesResponse!!))

                mView.displayServices(families)
                mView.isLoading(false)
            }

            override fun onFailure(message: String?) {
                // A null message makes the !! throw before the loader is hidden; the other failure
                // callbacks behave the same way.
                mView.displayError(message!!)
                mView.isLoading(false)
            }
        })
    }

    override fun getValidateQuestion(informationAssistance: InformationAssistance) {
        mView.isLoading(true)
        // Only the service id and the account id decide whether questions exist.
        mAssistanceRepository.validateQuestionToServiceRepository(informationAssistance.getAssistance().idService,informationAssistance.idAccount,object :
                ApiRestHelper.ValidateQuestionsToServiceCallback {
            override fun onSuccess(existingQuestionsResponse: ExistingQuestionsResponse?) {
                // A null response or null questions flag throws. When questions exist the service
                // is validated (which shows the loader again); otherwise the user goes straight to
                // the map.
                mView.isLoading(false)
                if(existingQuestionsResponse!!.questions!!){
                    executeValidateService(informationAssistance)
                }
                else{
                    mView.goMap(informationAssistance)
                }
            }

            override fun onFailure(message: String?) {
                mView.displayError(message!!)
                mView.isLoading(false)
            }
        })
    }

    override fun getVehicles(informationAssistance: InformationAssistance) {
        mView.isLoading(true)
        // The repository call gets no account or service data from here; the assistance is only
        // forwarded to displayCar with the result.
        mVehicleRepository.getInformationCar(object : ApiRestHelper.CarInformationCallback {
            override fun onSuccess(carInformationResponse: CarInformationResponse?) {
                mView.displayCar(carInformationResponse!!,informationAssistance)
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
        // Sends the assistance's ids, schedule, location, address, car, accident, entity, cost and
        // payment fields along with the stored client, country, beneficiary id and token; the last
        // three string arguments are sent empty.
        mAssistanceRepository.getValidateService(cve, informationAssistance.idAccount,
                informationAssistance.idPlan, informationAssistance.getAssistance().idService,
                informationAssistance.isEmergency, informationAssistance.dateProgram,
                informationAssistance.latitude, informationAssistance.longitude.toString(),
                informationAssistance.address, country, informationAssistance.reference,
                informationAssistance.getAssistance().idProgramService, informationAssistance.reference,
                informationAssistance.idCar, beneficiaryId, informationAssistance.isAccident,
                informationAssistance.entity1, informationAssistance.entity2, token,
                informationAssistance.costs, informationAssistance.hourProgram, informationAssistance.paymentType, "", "", "", object :
                ApiRestHelper.ValidateServiceCallback {
            override fun onSuccess(validateServiceResponse: ValidateServiceResponse?) {
                        // A non-empty question list goes to the view to be answered; an empty one
                        // shows the server message in the single-option success dialog.
                        if(!validateServiceResponse!!.questions.isEmpty()){
                            mView.displayQuestion(validateServiceResponse.questions,informationAssistance)
                        }
                        else{
                            mView.displayDialog(validateServiceResponse.message,"exito_una_opcion",informationAssistance)
                        }
                mView.isLoading(false)
            }

            override fun onFailure(message: String?) {
                mView.displayError(message!!)
                mView.isLoading(false)
            }
        })
    }

    override fun validateCost(informationAssistance: InformationAssistance) {
        // Costs are reset to "0" before the check. Example: availables "5" with events "0" shows
        // the excess dialog, while availables "Ilimitado" with events "0", or availables "5" with
        // events "2", moves on to the emergency check.
        informationAssistance.costs = "0"
        if(informationAssistance.getAssistance().availables != UNLIMITED_AVAILABILITY && informationAssistance.getAssistance().events == "0") {
            mView.displayDialog(mContext.getString(R.string.message_service_alert), "excedente",informationAssistance)
        }
        else{
            validateEmergencyService(informationAssistance)
        }
    }

    override fun validateEmergencyService(informationAssistance: InformationAssistance) {
        // The request is marked "EME" in both branches; a true status asks the user through a
        // two-option dialog, and a false one goes straight to the vehicle check.
        informationAssistance.isEmergency = "EME"
        val status = informationAssistance.getAssistance().status
        if(status){
            mView.displayDialog(mContext.getString(R.string.indicanos_si_se_trata_de_una_emergencia),"urgente_dos_opciones",informationAssistance)
        }
        else{
            validateVehicleService(informationAssistance)
        }
    }

    override fun validateVehicleService(informationAssistance: InformationAssistance) {
        // Only the account id "RAV" leads to loading the car; every other account goes to the
        // question check.
        if(informationAssistance.idAccount == "RAV"){
            getVehicles(informationAssistance)
        }
        else{
            getValidateQuestion(informationAssistance)
        }
    }

    override fun getPhonesWithAccount() {
        mView.isLoading(true)
        // Country and account id are read fresh from preferences on each call, with fixed defaults
        // when an entry is missing.
        mAppRepository.getPhones(prefs.getString("country", ""), prefs.getString("idcuenta", "0"), object :
                ApiRestHelper.GetPhonesAndAccountsCallback {
            override fun onSuccess(getPhonesResponse: GetPhonesAndAccountsResponse) {
                mView.displayCall(getPhonesResponse)
                mView.isLoading(false)
            }

            override fun onFailure(message: String) {
                mView.displayError(message)
                mView.isLoading(false)
            }
        })
    }

    /**
     * Chains two requests without showing the loader. The first gets the panic configuration for
     * the stored client, country and plan. The second registers a service from that
     * configuration's plan, service and program-service ids, with emergency "EME" and the given
     * coordinates, and sends most other fields empty.
     */
    override fun createServiceButtonPanic(mLatitude: String, mLongitude: String, planId:String) {
        var battery = ""

        mAppRepository.getConfigurationButtonPanic(prefs.getString("cliente","0"), prefs.getString("country","CO"),
                planId, object : ApiRestHelper.GeneralResponseCallback<DataPanicResponse> {
            override fun onSuccess(data: DataPanicResponse?) {
                // A null configuration ends the flow with no message to the view and no Toast.
                if(data != null){
                    mAssistanceRepository.getValidateService(prefs.getString("cliente", ""),
                            prefs.getString("idcuenta", "0"),
                            data.planId, // plan cliente
                            data.serviceId, // idServicio
                            "EME", // is_emergiencia
                            "", //fecha programacion
                            mLatitude, //lat
                            mLongitude, //lng
                            "", //address
                            prefs.getString("country", "CO"), //country
                            "", //reference
                            data.programServiceId, // Servicio programa
                            "", //reference
                            "", //car
                            "", //beneficiary
                            "", //accident
                            "", // entity 1
                            "", // entity 2
                            UserUtils.getTokenAuth(mContext),
                            "", // cost
                            0, // hour program
                            "", // payment type
                            "",
                            "",
                            battery,
                            object : ApiRestHelper.ValidateServiceCallback {
                                override fun onSuccess(validateServiceResponse: ValidateServiceResponse) {
                                    // Success shows a fixed confirmation text, whatever the
                                    // response contains.
                                    mView.displayDialogServiceRegistred("Se ha creado el servicio de pánico exitosamente.")
                                }

                                override fun onFailure(message: String) {
                                    // Errors from the second request go to the view, unlike the
                                    // configuration errors below, which use a Toast.
                                    mView.displayError(message)
                                }

                            })
                }
            }

            override fun onFailure(message: String) {
                // Configuration errors go to a Toast, not to the view; the no-argument failure
                // shows the unknown-error text.
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show()
            }

            override fun onFailure() {
                Toast.makeText(mContext, R.string.error_desconocido, Toast.LENGTH_SHORT).show()
            }
        })
    }
    /**
     * Builds the action-bar text, and only a "Compartido" event type produces any text. numEvents
     * must parse as an integer, otherwise toInt throws NumberFormatException. Example: "3" gives
     * "3 eventos disponibles", "0" or "-1" gives the no-events string, and any other type gives an
     * empty string.
     */
    fun getEventAvailable(servicesResponse: ServicesResponse) : String  {
        return if(servicesResponse.typeEvent.equals("Compartido")) {
            val numEvents = servicesResponse.numEvents.toInt()
            if(numEvents <= 0)  mContext.getString(R.string.sin_evento_disponible)
            else "${servicesResponse.numEvents} eventos disponibles"
        }
        else ""
    }

    override fun start() {

    }
}
