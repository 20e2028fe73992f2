package com.android.americanassist.afiliado.tracking

/**
 * Assistance type of the rows that are paid (besides call_type, web_type, app_type and normal).
 */
class TypeOfAssistance {
    companion object {
        val PAYMENT_ASSISTANCE: String = "payment_type"
    }
}
