package com.android.americanassist.afiliado.assistance.servicesgrid.presenter

import com.android.americanassist.afiliado.assistance.servicesgrid.model.Assistance
import com.android.americanassist.afiliado.assistance.servicesgrid.model.InformationAssistance
import com.android.americanassist.afiliado.general.BasePresenter
import com.android.americanassist.afiliado.general.BaseView
import com.android.americanassist.afiliado.questions.model.Question
import com.android.americanassist.afiliado.selectlocation.SelectLocationDialog
import com.android.americanassist.afiliado.vehicle.model.CarInformationResponse

/**
 * Contract between the services-grid screen and its presenter: View methods render results, and
 * Presenter methods take the user's choices and request data.
 */
interface ServiceGridContract {

    /**
     * BaseView is typed with Presenter, so each View here is bound to this contract's presenter.
     */
    interface View : BaseView<Presenter> {
        /**
         * Shows the given message as an error to the user.
         */
        fun displayError(message : String)
        /**
         * Method to manage the progress bar
         */
        fun isLoading(isLoading: Boolean)
        /**
         * Show a dialog of the given type
         */
        fun displayDialog(message : String, typeDialog: String, informationAssistance: InformationAssistance, familyId : String)

        /**
         * The car data is shown together with the assistance that asked for it, so the next step
         * continues with the same InformationAssistance.
         */
        fun displayCar(carInformationResponse : CarInformationResponse, informationAssistance: InformationAssistance)

        /**
         * Opens the map step for the given assistance.
         */
        fun goMap(informationAssistance: InformationAssistance)
        /**
         * Show date and hour assistance
         */
        fun showDateHour()
        /**
         * Method to show services
         */
        fun displayServices(listAssistances: List<Assistance>)
        /**
         * Method to show validate questions
         */
        fun displayQuestion(list: List<Question>, informationAssistance: InformationAssistance)
        /**
         * Method to show dialog identification number
         */
        fun showDialogInputIdNumber(informationAssistance: InformationAssistance, selectLocationDialog: SelectLocationDialog)
        /**
         * Validation assistance emergency
         */
        fun validationAssistanceEmergency(informationAssistance: InformationAssistance, selectLocationDialog: SelectLocationDialog)


    }

    /**
     * Most calls carry the InformationAssistance of the service being requested, so every step of
     * the flow works on the same object. Calls that take a SelectLocationDialog pass it through so
     * the View can keep using that dialog.
     */
    interface Presenter : BasePresenter {
        /**
         * Get all services from family
         */
        fun getServices(accountId: String, planId: String, familyId: String)
        /**
         * Get vehicles
         */
        fun getVehicles(informationAssistance: InformationAssistance)
        /**
         * Get validate questions
         */
        fun getValidateQuestion(informationAssistance: InformationAssistance)
        /**
         * Validate is this service has cost
         */
        fun validateCost(informationAssistance: InformationAssistance, familyId : String)
        /**
         * Validate vehicle service
         */
        fun validateVehicleService(informationAssistance: InformationAssistance, familyId : String, isViewServiceDescription : Boolean)
        /**
         * Execute this service
         */
        fun executeValidateService(informationAssistance: InformationAssistance)
        /**
         * Validate emergency service
         */
        fun validateEmergencyService (informationAssistance: InformationAssistance, familyId: String)
        /**
         * Send assistance validation
         */
        fun sendValidationOfAScheduledService(informationAssistance: InformationAssistance)
        /**
         * Validate information payment
         */
        fun validateInformationPayment(informationAssistance: InformationAssistance, selectLocationDialog: SelectLocationDialog)
        /**
         * Intent view service description
         */
        fun goViewServiceDescription(informationAssistance: InformationAssistance)
        /**
         * Send identification number for validation
         */
        fun sendIdentificationNumber(informationAssistance: InformationAssistance , identificationNumber: String, selectLocationDialog: SelectLocationDialog)
    }
}
