/*
 * Carries the chosen point, its address, the reference and the two entities from the dialog into
 * the reply of the questions check. Every reply first hides the progress indicator; a failure then
 * shows the error text, an empty one when the error is null.
 */
package com.android.americanassist.afiliado.selectlocation

import com.android.americanassist.afiliado.assistance.servicesgrid.model.ExistingQuestionsResponse
import com.android.americanassist.afiliado.assistance.servicesgrid.model.InformationAssistance
import com.android.americanassist.afiliado.general.server.ApiRestHelper
import com.google.android.gms.maps.model.LatLng

/**
 * Answer of the questions check started by [SelectLocationDialog.getValidateQuestion]. A service
 * with questions is validated on the server; one without questions reports the chosen location
 * and closes the dialog.
 */
class QuestionsValidationCallback(
    private val mInformationAssistance: InformationAssistance?,
    private val mDialog: SelectLocationDialog,
    private val mLocation: LatLng?,
    private val mDirectionStr: String?,
    private val mReference: String?,
    private val mEntity1: String,
    private val mEntity2: String
) : ApiRestHelper.ValidateQuestionsToServiceCallback {

    override fun onSuccess(response: ExistingQuestionsResponse?) {
        mDialog.displayProgress(false)
        // questions is compared with true, so a null response or a null flag both take the
        // no-questions path.
        if (response?.questions == true) {
            mDialog.executeValidateService(mInformationAssistance, mLocation, mDirectionStr, mReference, mEntity1, mEntity2)
        } else {
            // A null reference is reported as an empty string, while the location and address are
            // passed on as they are, possibly null.
            mDialog.listener?.selected(mLocation, mDirectionStr, mReference ?: "", mEntity1, mEntity2)
            mDialog.dismiss()
        }
    }

    override fun onFailure(error: String?) {
        mDialog.displayProgress(false)
        mDialog.displayError(error ?: "")
    }
}
