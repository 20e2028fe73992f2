/*
 * Receives the place picked on the map for the families flow and, when one was picked, writes it
 * into the pending assistance request and asks the fragment's presenter to validate the service.
 * When no location comes back, the user gets a retry message and nothing is requested.
 */
package com.android.americanassist.afiliado.assistance.family

import android.widget.Toast
import com.android.americanassist.afiliado.R
import com.android.americanassist.afiliado.assistance.servicesgrid.model.InformationAssistance
import com.android.americanassist.afiliado.selectlocation.SelectLocationDialog
import com.google.android.gms.maps.model.LatLng

/**
 * Takes the place picked on the map for the families flow (the road-accident request, whose
 * vehicle is already chosen) and requests the service there.
 */
class GoMapSelectLatLngListener(
    private val informationAssistance: InformationAssistance,
    private val fragment: ItemFamilyFragment
) : SelectLocationDialog.SelectLatLngListener {

    override fun selected(location: LatLng?, directionStr: String?, reference: String, entity1: String, entity2: String) {
        if (location != null) {
            // Every place field is written before the request is sent, so the validation carries
            // the picked place; for example, a latitude of 19.43 is sent as the text "19.43".
            informationAssistance.setReference(reference)
            informationAssistance.setEntity1(entity1)
            informationAssistance.setEntity2(entity2)
            informationAssistance.setLatitude(location.latitude.toString())
            informationAssistance.setLongitude(location.longitude.toString())
            informationAssistance.setAddress(directionStr)
            fragment.mPresenter.executeValidateService(informationAssistance)
        } else {
            // With no location there is nothing to send, so the user is only asked to try again.
            Toast.makeText(fragment.activity, fragment.getString(R.string.vuelve_intentar), Toast.LENGTH_SHORT).show()
        }
    }
}
