package com.android.americanassist.afiliado.assistance.servicesgrid.presenter

import com.android.americanassist.afiliado.assistance.servicesgrid.model.ExistingQuestionsResponse
import com.android.americanassist.afiliado.assistance.servicesgrid.model.InformationAssistance
import com.android.americanassist.afiliado.general.server.ApiRestHelper

/**
 * A service that asks questions is requested at once (its reply brings the questions); any other
 * service first has its place picked on the map.
 */
class ValidateQuestionCallback(
    private val informationAssistance: InformationAssistance,
    private val presenter: ServiceGridPresenter
) : ApiRestHelper.ValidateQuestionsToServiceCallback {

    override fun onSuccess(response: ExistingQuestionsResponse?) {
        presenter.mView.isLoading(false)
        if (response?.questions == true) {
            presenter.executeValidateService(informationAssistance)
        } else {
            presenter.mView.goMap(informationAssistance)
        }
    }

    override fun onFailure(error: String?) {
        presenter.mView.displayError(error ?: "")
        presenter.mView.isLoading(false)
    }
}
