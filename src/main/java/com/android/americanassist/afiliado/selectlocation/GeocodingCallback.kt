package com.android.americanassist.afiliado.selectlocation

import com.android.americanassist.afiliado.assistance.request.repository.GoogleApiRepository
import com.google.android.gms.maps.model.LatLng

/**
 * Continues the Select tap of [SelectLocationDialog] once the point has an address. A dialog
 * opened with a reference goes on to the entities and reference prompt; otherwise the point and
 * its address are reported at once and the dialog closes.
 */
class GeocodingCallback(private val mDialog: SelectLocationDialog, private val mLatLng: LatLng) :
    GoogleApiRepository.GeocodingListener {

    override fun onSuccess(directionStr: String) {
        if (mDialog.mWithReference) {
            mDialog.consultEntitiesReference(mLatLng)
        } else {
            mDialog.displayProgress(false)
            mDialog.listener?.selected(mLatLng, directionStr, "", mDialog.entity1, mDialog.entity2)
            mDialog.dismiss()
        }
    }

    override fun failure(msg: String) {
        mDialog.displayProgress(false)
        mDialog.displayError(msg)
    }
}
