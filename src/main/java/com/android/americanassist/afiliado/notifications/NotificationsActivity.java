package com.android.americanassist.afiliado.notifications;

import android.os.Bundle;

import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.general.BaseActivity;

/**
 * Shows the notification list (the same NotificationLayout as the notifications tab) on its own
 * screen, opened from a new-notification alert.
 */
public class NotificationsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        setTitle(R.string.mis_notificaciones);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container_notifications, new NotificationLayout())
                    .commit();
        }
    }
}
