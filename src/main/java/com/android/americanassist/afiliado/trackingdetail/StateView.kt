package com.android.americanassist.afiliado.trackingdetail

/**
 * How the detail shows the state of the assistance: colour resources, fab icon and state text.
 */
data class StateView(
    val stateColor: Int,
    val iconFab: Int,
    val iconColor: Int,
    val stringState: String,
    val stateTextColor: Int
)
