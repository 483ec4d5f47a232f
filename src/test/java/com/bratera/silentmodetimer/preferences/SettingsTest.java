/*
 * Robolectric tests that open SettingsActivity the way a user does, from MainActivity's toolbar,
 * with or without the pro licence, and then check what each preference does. openSettings
 * registers the service, sets the licence type, launches the main screen, follows the intent it
 * starts, and returns the PreferencesFragment that SettingsActivity hosts. The tests then change
 * values on that fragment or in the default SharedPreferences and check the result on a
 * MainActivity, on a running TimerService or on a toast. The vibration test instead sets its
 * preference before creating a TimerService directly.
 */
package com.bratera.silentmodetimer.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Vibrator;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;

import com.bratera.silentmodetimer.MainActivity;
import com.bratera.silentmodetimer.R;
import com.bratera.silentmodetimer.TestHost;
import com.bratera.silentmodetimer.TimerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Application app;
    private SharedPreferences preferences;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        preferences = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** Opens the settings from the main screen's toolbar, as a user would. */
    private PreferencesFragment openSettings(boolean pro) {
        // The main screen binds TimerService while it starts, so the service is registered before
        // the launch.
        TestHost.bindableTimerService();
        // Licence type 1 is pro and 0 is not. It is stored before the launch so that the main
        // screen reads it.
        prefs.PrefsStore.getInstance(app).setLicenceType(pro ? 1 : 0);
        MainActivity main = TestHost.launchMain().get();
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_settings, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The default is the opposite of the expected value, so the assertion also fails when the
        // extra is missing.
        assertEquals(pro, intent.getBooleanExtra("proVersion", !pro));

        // SettingsActivity is built from the captured intent so that it receives the proVersion
        // extra.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        return (PreferencesFragment) settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void silentButtonActionIsHeldAtSilentWithoutPro() {
        ListPreference pref = openSettings(false).findPreference("pref_silentButtonAction");
        // Without pro, the preference is disabled and keeps the value "1".
        assertFalse(pref.isEnabled());
        assertEquals("1", pref.getValue());
    }

    @Test
    public void silentButtonActionChangeReachesTheMainScreenAndTheRunningTimer() {
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        ListPreference pref = openSettings(true).findPreference("pref_silentButtonAction");
        assertTrue(pref.isEnabled());

        // A second service and main screen are set up here, because openSettings already used up
        // the first ones.
        TimerService service = TestHost.bindableTimerService();
        MainActivity main = TestHost.launchMain().get();
        main.findViewById(R.id.b_silent).performClick();
        main.findViewById(R.id.fab_start_stop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With action 1, the filter stays at ALL, which matches the action 1 row in TimerRunTest.
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALL, app.getSystemService(NotificationManager.class).getCurrentInterruptionFilter());

        pref.setValue("2");
        // Setting the value in code updates the main screen's label at once.
        assertEquals("No interruptions", ((TextView) main.findViewById(R.id.silent_buttons_text)).getText().toString());
        // Five seconds give the running timer time to apply the new action. Action 2 sets the NONE
        // filter, and the timer keeps running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(NotificationManager.INTERRUPTION_FILTER_NONE, app.getSystemService(NotificationManager.class).getCurrentInterruptionFilter());
        assertTrue(service.isTimerRunning());
    }

    @Test
    public void hapticFeedbackSummaryShowsTheChoiceAndButtonsFollowIt() {
        ListPreference pref = openSettings(false).findPreference("pref_hapticFeedback");
        // The summary puts the chosen entry in brackets, then the platform line separator, then
        // the description.
        assertEquals("[ System ]" + System.lineSeparator() + "Vibration on button taps", pref.getSummary().toString());
        pref.setValue("2");
        assertEquals("[ Off ]" + System.lineSeparator() + "Vibration on button taps", pref.getSummary().toString());

        MainActivity main = TestHost.launchMain().get();
        View clock = main.findViewById(R.id.b_clock);
        clock.performClick();
        // With "Off" chosen, the tap performs no haptic feedback, which the shadow reports as -1.
        assertEquals(-1, shadowOf(clock).lastHapticFeedbackPerformed());

        // commit() writes the value synchronously, so the next launched activity reads "0", which
        // the summary above shows as System.
        preferences.edit().putString("pref_hapticFeedback", "0").commit();
        View clockAgain = TestHost.launchMain().get().findViewById(R.id.b_clock);
        clockAgain.performClick();
        assertEquals(HapticFeedbackConstants.VIRTUAL_KEY, shadowOf(clockAgain).lastHapticFeedbackPerformed());
    }

    @Test
    public void autoCloseWithoutProOnlyToasts() {
        DisabledAppearanceCheckboxPreference pref = openSettings(false).findPreference("pref_auto_close");
        // Without pro, the tap leaves the box unchecked and only shows the pro-only toast.
        pref.performClick();
        assertFalse(pref.isChecked());
        assertEquals(app.getString(R.string.pref_proVersion_availableProVersionOnlyMessage), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vibrationBeforeTheEndCanBeSwitchedOff() {
        preferences.edit().putBoolean("pref_vibrateAlertBeforeEnd", false).commit();
        // The preference is committed before the service is created, and no activity is involved.
        TimerService service = Robolectric.setupService(TimerService.class);
        service.startTimerMillis(90_000, 0, 1, 0, false);
        service.startForegroundNotification();
        // At 40 s, 50 s are left, which is past the point where
        // vibratesOnceAMinuteBeforeTheEndWhileAway already sees a pattern.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertNull(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
    }
}
