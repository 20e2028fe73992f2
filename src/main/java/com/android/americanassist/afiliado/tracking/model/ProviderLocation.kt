package com.android.americanassist.afiliado.tracking.model

import com.google.android.gms.maps.model.LatLng

/**
 * One queued move of the provider marker, from the old to the new position. read is set once its
 * animation has been played.
 */
data class ProviderLocation(val coordinatesOldLatLng: LatLng, val coordinatesNewLatLng: LatLng) {
    var read: Boolean = false
}
