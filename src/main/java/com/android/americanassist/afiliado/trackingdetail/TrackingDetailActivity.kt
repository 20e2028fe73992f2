package com.android.americanassist.afiliado.trackingdetail

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.android.americanassist.afiliado.R

/**
 * Hosts the detail of a scheduled or video-call assistance. The extras are the ones the tracking
 * list puts: the assistance id, whether it is a scheduled one and whether it shows the video call.
 */
class TrackingDetailActivity : AppCompatActivity() {

    private lateinit var mTrackingFragment: TrackingFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tracking_detail)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.container_tracking_detail, TrackingFragment())
                .commitNow()
        }
        mTrackingFragment = supportFragmentManager.findFragmentById(R.id.container_tracking_detail) as TrackingFragment
    }

    /**
     * Runs after onStart, when the fragment already has its view (setIsSchedule needs it).
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        val assistanceId = intent.getStringExtra(TrackingFragment.ASSISTANCE_ID) ?: ""
        val videoCall = intent.getBooleanExtra(TrackingFragment.SHOW_VIDEO_CALL, false)
        mTrackingFragment.setIfIsVideoCall(videoCall)
        mTrackingFragment.setIsSchedule(intent.getBooleanExtra(TrackingFragment.SCHEDULED_ASSISTANCE, false))
        mTrackingFragment.setPresenter(TrackingPresenter(this, mTrackingFragment, assistanceId, videoCall))
    }

    /**
     * The fragment asks for the camera (code 2) and the microphone (code 3) through this activity;
     * once one is granted it checks again, which asks for the other or opens the call.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if ((requestCode == 2 || requestCode == 3) && grantResults.isNotEmpty()
            && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            mTrackingFragment.displayPermissionGranted()
        }
    }
}
