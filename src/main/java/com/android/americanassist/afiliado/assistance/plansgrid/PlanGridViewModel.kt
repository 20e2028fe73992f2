/*
 * Fetches the user's plans for display and records the plan the user picks. setConnections must
 * run first: it stores the repository, reads country, client and account values from the "PamData"
 * preferences into the lateinit fields, and keeps an editor on those preferences. consultPlans
 * then sends those fields to the repository and publishes the outcome through LiveData, and
 * savePlanId writes back through the same editor.
 */
package com.android.americanassist.afiliado.assistance.plansgrid

import android.content.Context
import android.content.SharedPreferences

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.android.americanassist.afiliado.assistance.plansgrid.model.Plan
import com.android.americanassist.afiliado.assistance.plansgrid.model.PlansResponse
import com.android.americanassist.afiliado.assistance.request.repository.AssistanceRepository
import com.android.americanassist.afiliado.general.server.ApiRestHelper

class PlanGridViewModel : ViewModel() {

    lateinit var mCountry: String
    lateinit var mCve: String
    lateinit var mAccountId: String

    private var mAssistanceRepository: AssistanceRepository? = null
    val showPlans = MutableLiveData<List<Plan>>()

    val mMessage = MutableLiveData<String>()
    val load = MutableLiveData<Boolean>()

    private var editor: SharedPreferences.Editor? = null

    fun setConnections(assistanceRepository: AssistanceRepository, context: Context) {
        this.mAssistanceRepository = assistanceRepository

        val sp = context.getSharedPreferences("PamData", Context.MODE_PRIVATE)
        this.mCountry = sp.getString("country", "")!!
        this.mCve = sp.getString("cliente", "")!!
        this.mAccountId = sp.getString("idcuenta", "")!!

        editor = sp.edit()
    }

    fun consultPlans() {
        // load goes true before the request and false on both callback outcomes, so observers can
        // show a progress state; postValue may be called from any thread.
        load.postValue(true)

        // Without setConnections the repository is null and no request is made.
        mAssistanceRepository?.getPlansUser(mCountry, mCve, mAccountId, object :
                ApiRestHelper.PlansUserCallback {
            override fun onSuccess(plansResponse: PlansResponse?) {
                // A null response posts null to showPlans instead of skipping the update.
                showPlans.postValue(plansResponse?.plan)
                load.postValue(false)
            }

            override fun onFailure(message: String) {
                load.postValue(false)
                mMessage.postValue(message)
            }
        })
    }

    fun savePlanId(planId: String) {
        editor?.putString("idPlan", planId)
        editor?.apply()
    }
}
