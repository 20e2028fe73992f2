package com.android.americanassist.afiliado.payment.service.model;

/**
 * Reply of the services paid one by one (ApiRestHelper.UniqueServicesCallback); no field of it is
 * read.
 */
public class ServicePayResponse {
}
