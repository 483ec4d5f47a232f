/*
 * Checks the main screen's first state and its clean-up. A fresh launch should show a 0:30
 * interval, the six mode buttons with vibrate selected, and a visible ad banner. Launching and
 * leaving twice should leave no content observer on the system settings URI.
 */
package com.bratera.silentmodetimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTimerScreenWithFreeAdBanner() {
        TestHost.bindableTimerService();
        MainActivity activity = TestHost.launchMain().get();

        TextView hours = activity.findViewById(R.id.hms_hours);
        TextView minutes = activity.findViewById(R.id.hms_minutes);
        assertEquals("0", hours.getText().toString());
        assertEquals("30", minutes.getText().toString());
        assertTrue(activity.findViewById(R.id.fab_start_stop).isShown());
        // Each mode, flat-position and timer-type button must be on screen, not just present in
        // the layout.
        for (int id : new int[]{R.id.b_vibrate, R.id.b_silent, R.id.b_flat_position_mode_always,
                R.id.b_flat_position_mode_flat_only, R.id.b_timer, R.id.b_clock}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        // Vibrate is the default mode before any choice is stored.
        assertTrue(activity.findViewById(R.id.b_vibrate).isSelected());

        // Billing finds no store here, so the stored free licence applies and the banner shows.
        assertTrue(!activity.isProLicence());
        AdView adView = activity.findViewById(R.id.adView);
        assertNotNull(adView);
        assertEquals(View.VISIBLE, adView.getVisibility());
        assertEquals("Ad", adView.getText().toString());
    }

    @Test
    public void leavingTheScreenReleasesTheClockSettingsObserver() {
        TestHost.bindableTimerService();
        TestHost.launchMain().pause().stop().destroy();
        // Two full launch and destroy cycles check that no observer is left behind, including
        // after a second registration.
        TestHost.launchMain().pause().stop().destroy();

        assertTrue(shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .getContentObservers(Settings.System.CONTENT_URI).isEmpty());
    }
}
