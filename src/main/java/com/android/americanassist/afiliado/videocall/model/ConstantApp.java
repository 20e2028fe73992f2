package com.android.americanassist.afiliado.videocall.model;

/**
 * Constants of the video call.
 */
public class ConstantApp {
    /**
     * Request code of the call screen opened from the assistance detail.
     */
    public static final int VIDEO_CALL = 101;
}
