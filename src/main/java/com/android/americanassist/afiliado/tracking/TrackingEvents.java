/*
 * Defines the short status codes that an assistance's flagStatus can carry; the tracking list
 * matches each record's flagStatus against these codes to pick its label and colored icon.
 */
package com.android.americanassist.afiliado.tracking;

/**
 * Values must stay distinct, because TrackingAdapter.getState uses them as case labels and a
 * duplicate value would stop it compiling.
 */
public interface TrackingEvents {
    public static final String USER_AND_PROVIDER_FOUND = "J";
    public static final String PROVIDER_ON_THE_WAY = "A";
    public static final String ASSISTANCE_ASSIGNED = "P";
    public static final String ASSISTANCE_NO_ASSIGNED = "N";
    public static final String ASSISTANCE_CANCELED = "C";
    public static final String ASSISTANCE_CRANE_ARRIVAL = "JT";
    public static final String PROGRAMMED_WAS_NOT_REQUESTED_BY_THE_APP ="NA";
    public static final String PROGRAMMED_NOT_ASSIGNED = "PS";
    public static final String PROGRAMMED_WAITING_TO_START_THE_DISPLACEMENT ="ET";
    public static final String PROGRAMMED_YOU_CAN_START_THE_DISPLACEMENT ="EI";
    public static final String PROGRAMMED_STARTED_DISPLACEMENT ="IN";
    public static final String CONFIRMATION_TERMINATE ="CT";
    public static final String ORDEN_UPDATE_CASE ="U";
    public static final String PENDING_ASSIGMENT = "PI";
    public static final String CONFIRM_SURPLUS = "CE";
    public static final String PAYMENT_COST = "PP";
    public static final String PAYMENT_DECLINED = "PR";
}
