/*
 * Each start builds a GPSTracker and, when it can give a position, sends its latitude and
 * longitude as strings through ScheduleAssistanceRepository.sendCoordinates. Success and failure
 * both end only that start with stopSelf(startId). Nothing binds to the service, since onBind
 * returns null.
 */
package com.android.americanassist.afiliado.schedules.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.americanassist.afiliado.general.server.ApiRestHelper;
import com.android.americanassist.afiliado.general.server.GPSTracker;
import com.android.americanassist.afiliado.schedules.ScheduleAssistanceRepository;

/**
 * Sends the affiliate's current position for the scheduled assistances, once per start, and
 * stops when the server has answered. Without a position nothing is sent.
 */
public class CoordinatesScheduleAssistance extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        GPSTracker gpsTracker = new GPSTracker(this);
        if (!gpsTracker.canGetLocation()) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        new ScheduleAssistanceRepository(this).sendCoordinates(String.valueOf(gpsTracker.getLatitude()),
                String.valueOf(gpsTracker.getLongitude()), new ApiRestHelper.GeneralCallback() {
                    @Override
                    public void onSuccess(String message) {
                        // stopSelf(startId) stops the service only if no later start has come in,
                        // so an older reply cannot end a newer send.
                        stopSelf(startId);
                    }

                    @Override
                    public void onFailure(String error) {
                        stopSelf(startId);
                    }
                });
        // START_NOT_STICKY: if the process dies while the send is pending, the system does not
        // restart the service to retry it.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
