package com.android.americanassist.afiliado.assistance.servicesgrid.presenter

import com.android.americanassist.afiliado.assistance.servicesgrid.model.Assistance
import com.android.americanassist.afiliado.assistance.servicesgrid.model.ServicesResponse
import com.android.americanassist.afiliado.general.server.ApiRestHelper

/**
 * Shows the services of one family: the plan's families arrive together, and the one whose id is
 * familyId gives the grid its services. A family that is not there gives an empty grid.
 */
class GetServicesCallback(
    private val familyId: String,
    private val presenter: ServiceGridPresenter
) : ApiRestHelper.ServicesUserCallback {

    override fun onSuccess(response: ServicesResponse?) {
        val family = response?.service?.firstOrNull { it.familyId == familyId }
        val assistances: List<Assistance> = family?.assistances ?: ArrayList()
        presenter.mView.displayServices(assistances)
        presenter.mView.isLoading(false)
    }

    override fun onFailure(error: String?) {
        presenter.mView.displayError(error ?: "")
        presenter.mView.isLoading(false)
    }
}
