/*
 * Declares the two sides of the family services menu: a Presenter that fetches services, phones
 * and vehicles and runs the checks before a service request, and a View it reports results back
 * to. In FamilyPresenter the checks chain from cost to emergency to vehicle to questions. Each
 * step either stops at a dialog or hands the same InformationAssistance to the next one. The chain
 * ends in a question list, a success dialog or the map.
 */
package com.android.americanassist.afiliado.assistance.family

import com.android.americanassist.afiliado.assistance.servicesgrid.model.InformationAssistance
import com.android.americanassist.afiliado.assistance.servicesgrid.model.Service
import com.android.americanassist.afiliado.call.GetPhonesAndAccountsResponse
import com.android.americanassist.afiliado.general.BasePresenter
import com.android.americanassist.afiliado.general.BaseView
import com.android.americanassist.afiliado.questions.model.Question
import com.android.americanassist.afiliado.vehicle.model.CarInformationResponse

/**
 * Interface que define los contratos de para realizar los procesos de negocio
 * main Presenter y view menu principal familia
 */

interface FamilyContract {

    interface Presenter : BasePresenter {
        fun getServices(accountId: String, planId: String)
        fun getValidateQuestion(informationAssistance: InformationAssistance)
        fun getVehicles(informationAssistance: InformationAssistance)
        fun executeValidateService(informationAssistance: InformationAssistance)
        fun validateCost(informationAssistance: InformationAssistance)
        fun validateEmergencyService(informationAssistance: InformationAssistance)
        fun validateVehicleService(informationAssistance: InformationAssistance)
        fun getPhonesWithAccount()
        /**
         * Coordinates arrive as strings, and the plan id is used to look up the panic
         * configuration before the emergency service is registered.
         */
        fun createServiceButtonPanic(mLatitude: String, mLongitude: String, planId:String)
    }

    interface View : BaseView<Presenter> {
        fun displayServices(listFamilies: List<Service>)
        fun displayQuestion(list:List<Question>, informationAssistance: InformationAssistance)
        fun displayCar(carInformationResponse: CarInformationResponse, informationAssistance: InformationAssistance)
        fun displayError(message: String)
        fun displayCall(getPhonesAndAccountsResponse: GetPhonesAndAccountsResponse)
        /**
         * FamilyPresenter calls this with true before each request and with false in both
         * callbacks, except in the panic button flow, which never calls it.
         */
        fun isLoading(isLoading:Boolean)
        fun goMap(informationAssistance:InformationAssistance)
        /**
         * The typeDialog values sent by FamilyPresenter are "excedente", "urgente_dos_opciones"
         * and "exito_una_opcion", each sent with the assistance being processed.
         */
        fun displayDialog(message:String, typeDialog:String, informationAssistance:InformationAssistance)
        fun displayDialogServiceRegistred(message:String)
    }
}
