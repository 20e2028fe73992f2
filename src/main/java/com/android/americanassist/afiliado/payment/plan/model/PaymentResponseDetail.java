package com.android.americanassist.afiliado.payment.plan.model;

/**
 * Reply of the plans that can be paid (ApiRestHelper.PlansCallback); no field of it is read.
 */
public class PaymentResponseDetail {
}
