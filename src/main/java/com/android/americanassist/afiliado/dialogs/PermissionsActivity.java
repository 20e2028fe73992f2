package com.android.americanassist.afiliado.dialogs;

import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Base activity that asks for one runtime permission at a time and reports the user's answer to
 * the listener given with the request.
 */
public class PermissionsActivity extends AppCompatActivity {

    private static final int PERMISSION_REQUEST_CODE = 100;

    private PermissionListener mPermissionListener;

    /**
     * A permission already granted is reported at once; otherwise the system prompt is shown and
     * the answer arrives in onRequestPermissionsResult.
     *
     * @param permission the Manifest.permission to ask for
     * @param rationale  text shown before the prompt when the user already refused once, or null
     * @param listener   told whether the permission was granted
     */
    public void askForPermission(String permission, String rationale, PermissionListener listener) {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            listener.onPermissionGranted();
            return;
        }
        mPermissionListener = listener;
        if (rationale != null && ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            Toast.makeText(this, rationale, Toast.LENGTH_LONG).show();
        }
        ActivityCompat.requestPermissions(this, new String[]{permission}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE && mPermissionListener != null) {
            PermissionListener listener = mPermissionListener;
            mPermissionListener = null;
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                listener.onPermissionGranted();
            } else {
                listener.onPermissionDenied();
            }
        }
    }

    public interface PermissionListener {
        void onPermissionGranted();

        void onPermissionDenied();
    }
}
