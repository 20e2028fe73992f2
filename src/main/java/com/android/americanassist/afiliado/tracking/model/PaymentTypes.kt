package com.android.americanassist.afiliado.tracking.model

/**
 * Payment methods of an assistance, as the server stores them in its payment type.
 */
class PaymentTypes {
    companion object {
        val TYPE_OF_PAYMENT_GATEWAY: String = "pasarela"
        val PAYMENT_TYPE_EFFECTIVE: String = "efectivo"
    }
}
