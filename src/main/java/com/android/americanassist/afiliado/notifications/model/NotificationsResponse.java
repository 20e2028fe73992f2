package com.android.americanassist.afiliado.notifications.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Counter of the notifications not yet seen.
 */
public class NotificationsResponse {
    @SerializedName("num_notificaciones")
    @Expose
    public String numNotificaciones;
}
