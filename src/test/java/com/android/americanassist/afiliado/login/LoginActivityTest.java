/*
 * Checks that the app declares exactly one launcher activity, LoginActivity, and that its login
 * form comes up usable, with visible username and password fields and a visible, enabled Ingresar
 * button.
 */
package com.android.americanassist.afiliado.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.general.utils.ConfigUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void launcherOpensTheLoginScreen() {
        // Limiting the query to the app's own package counts only its launcher entries, and
        // exactly one must match.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, PackageManager.MATCH_ALL);
        assertEquals(1, launchers.size());
        assertEquals(LoginActivity.class.getName(), launchers.get(0).activityInfo.name);

        // The usage-guide status is set to true before the activity is created, as
        // LoginSessionTest's setUp also does, so setup runs with that flag already stored.
        ConfigUtils.setStatusViewUsageGuide(RuntimeEnvironment.getApplication(), true);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText user = activity.findViewById(R.id.textInputtextInputLayoutUsername);
        EditText password = activity.findViewById(R.id.textInputEditTextPassword);
        assertNotNull(user);
        assertNotNull(password);
        assertEquals(View.VISIBLE, user.getVisibility());
        assertEquals(View.VISIBLE, password.getVisibility());
        Button login = activity.findViewById(R.id.button);
        // The test pins the button's exact Spanish label as well as its visibility and enabled
        // state.
        assertEquals("Ingresar", login.getText().toString());
        assertEquals(View.VISIBLE, login.getVisibility());
        assertTrue(login.isEnabled());
    }
}
