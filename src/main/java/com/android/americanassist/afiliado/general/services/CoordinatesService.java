package com.android.americanassist.afiliado.general.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.americanassist.afiliado.beneficiary.detail.model.Detail;
import com.android.americanassist.afiliado.beneficiary.repository.BeneficiaryRepository;
import com.android.americanassist.afiliado.general.server.ApiRestHelper;
import com.android.americanassist.afiliado.general.utils.UserUtils;

/**
 * Runs while a beneficiary is logged in and sends each new position of the device to the server,
 * so the account holder can see where the beneficiary is. It is started at login and stopped at
 * logout or when the session expires.
 */
public class CoordinatesService extends Service implements LocationListener {

    private static final String TAG = "CoordinatesService";
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60;
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

    private LocationManager mLocationManager;
    private BeneficiaryRepository mBeneficiaryRepository;

    @Override
    public void onCreate() {
        super.onCreate();
        mBeneficiaryRepository = new BeneficiaryRepository(this);
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (mLocationManager == null) return;
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (mLocationManager.isProviderEnabled(provider)) {
                    mLocationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                }
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // Without the location permission no position is sent.
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(this);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {
        SharedPreferences pref = getSharedPreferences("PamData", Context.MODE_PRIVATE);
        mBeneficiaryRepository.sendCoordinatesBeneficiary(pref.getString("idafiliado", ""), UserUtils.getTokenAuth(this),
                pref.getString("idBeneficiary", ""), String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()),
                new ApiRestHelper.DetailCallback() {
                    @Override
                    public void onSuccess(Detail detail) {
                    }

                    @Override
                    public void onFailure() {
                        Log.e(TAG, "coordinates not sent");
                    }

                    @Override
                    public void onFailure(String error) {
                        Log.e(TAG, "coordinates not sent: " + error);
                    }
                });
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
