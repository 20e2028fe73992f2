/*
 * Robolectric test of the usage guide shown on a first start. It opens LoginActivity with reset
 * data and checks that a six-page ViewPager stands in place of the login layout. It then moves to
 * the last page, clicks its closing text and checks that the guide flag is stored and that the
 * next LoginActivity shows the login button.
 */
package com.android.americanassist.afiliado.usageguide.view.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.StandIn;
import com.android.americanassist.afiliado.StandInRunner;
import com.android.americanassist.afiliado.general.utils.ConfigUtils;
import com.android.americanassist.afiliado.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The first start shows the usage guide; tapping its last page's text goes on to the login. */
@RunWith(StandInRunner.class)
public class ViewGuideAdapterTest {

    @Before
    public void setUp() throws Exception {
        // Reset so the guide flag starts unset and the first start really shows the guide.
        StandIn.backend().reset();
    }

    @Test
    public void theFirstStartShowsTheGuideAndItsLastPageOpensTheLogin() {
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // False means the guide has not been seen yet.
        assertFalse(ConfigUtils.getStatusViewUsageGuide(first));
        // The login button is absent while the guide fills the screen.
        assertNull(first.findViewById(R.id.button));
        // The pager is taken as the first child of the content view.
        ViewPager pager = (ViewPager) ((ViewGroup) first.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(6, pager.getAdapter().getCount());

        // Index 5 is the last of the six pages; false jumps there without scrolling.
        pager.setCurrentItem(5, false);
        // The page is laid out only after the pager runs a pass, so the test waits until its text
        // view exists.
        StandIn.until(() -> guideText(pager, first.getString(R.string.contenido_finalizado_tutorial)) != null);
        guideText(pager, first.getString(R.string.contenido_finalizado_tutorial)).performClick();

        assertTrue(ConfigUtils.getStatusViewUsageGuide(first));
        // Finishing the guide restarts LoginActivity, which now shows the login form.
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertNotNull(login.findViewById(R.id.button));
    }

    /** The guide's text view showing the given text on one of the pages laid out. */
    private static TextView guideText(ViewPager pager, String text) {
        // Only pages the pager has laid out are children, usually the current one and its
        // neighbours.
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView view = pager.getChildAt(i).findViewById(R.id.text_view_guide);
            // contentEquals compares the text as a CharSequence, so styled text also matches; null
            // is returned when no page matches, and the wait keeps going.
            if (view != null && text.contentEquals(view.getText())) return view;
        }
        return null;
    }
}
