/*
 * Checks the ringer-mode, flat-position and flip logic against Robolectric's audio, sensor and
 * telephony shadows. Tests launch MainActivity, tap buttons, start a run with the start button,
 * and then read the AudioManager ringer mode or the button states. Flat-position tests feed
 * gravity readings through tilt, which needs a gravity sensor added first. The last test drives
 * FlipDownHelper directly, with angles turned into gravity vectors.
 */
package com.bratera.silentmodetimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ModeButtonsTest {

    private Application app;
    private AudioManager audioManager;
    private SensorManager sensorManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        audioManager = app.getSystemService(AudioManager.class);
        sensorManager = app.getSystemService(SensorManager.class);
        // Notification policy access is granted, which the platform requires before an app may
        // switch the ringer to or from silent.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void tilt(float x, float y, float z) {
        // getDefaultSensor returns null unless the test has added a gravity sensor, so call tilt
        // only after addSensor.
        Sensor gravity = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(gravity, new float[]{x, y, z}).build());
    }

    @Test
    public void silentButtonAppliesAtOnceAndLastsAcrossRestarts() {
        TimerService service = TestHost.bindableTimerService();
        ActivityController<MainActivity> controller = TestHost.launchMain();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.fab_start_stop).performClick();
        idle();
        // A run starts in vibrate, the default left-button mode.
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audioManager.getRingerMode());

        activity.findViewById(R.id.b_silent).performClick();
        // Tapping silent during a run changes the ringer at once, without restarting the run.
        assertEquals(AudioManager.RINGER_MODE_SILENT, audioManager.getRingerMode());
        assertEquals("Silent", text(activity, R.id.silent_buttons_text));

        service.stopTimer();
        controller.pause().stop().destroy();
        activity = TestHost.launchMain().get();
        assertTrue(activity.findViewById(R.id.b_silent).isSelected());
        assertEquals("Silent", text(activity, R.id.silent_buttons_text));
    }

    @Test
    public void rightButtonTextFollowsTheSettingsAction() {
        TestHost.bindableTimerService();
        // The action preference is stored as a string; "3" gives the Alarms only label.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_silentButtonAction", "3").commit();
        MainActivity activity = TestHost.launchMain().get();
        activity.findViewById(R.id.b_silent).performClick();
        assertEquals("Alarms only", text(activity, R.id.silent_buttons_text));

        // An unknown action falls back to plain silent.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_silentButtonAction", "7").commit();
        // No relaunch happens here, so the label follows the preference change while the screen is
        // open.
        assertEquals("Silent", text(activity, R.id.silent_buttons_text));
    }

    @Test
    public void flatOnlySilencesWhileFlatAndLeavesCallsAlone() {
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GRAVITY));
        // Flat-only mode needs both a gravity sensor and the phone state permission; the next two
        // tests each cover one of these missing.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TimerService service = TestHost.bindableTimerService();
        MainActivity activity = TestHost.launchMain().get();

        activity.findViewById(R.id.b_flat_position_mode_flat_only).performClick();
        assertEquals("Flat only", text(activity, R.id.flat_position_mode_buttons_text));
        activity.findViewById(R.id.fab_start_stop).performClick();
        idle();
        assertEquals(1, service.getFlatPositionMode());

        // Gravity along y alone means the phone stands upright, so the ringer stays normal.
        tilt(0f, 9.8f, 0f);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audioManager.getRingerMode());
        // Gravity mostly along negative z means the phone lies face down, which switches to
        // vibrate, the selected mode.
        tilt(0.5f, 0f, -9.8f);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audioManager.getRingerMode());

        // With a call off hook, standing the phone upright keeps vibrate, so an active call stops
        // the ringer from changing.
        shadowOf(service.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        tilt(0f, 9.8f, 0f);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audioManager.getRingerMode());
    }

    @Test
    public void flatOnlyWithoutSensorIsGreyAndToasts() {
        TestHost.bindableTimerService();
        MainActivity activity = TestHost.launchMain().get();
        ImageButton flatOnly = activity.findViewById(R.id.b_flat_position_mode_flat_only);
        // Without a gravity sensor, the flat-only button shows its grey icon from the start.
        assertEquals(R.drawable.ic_device_flat_32grey, shadowOf(flatOnly.getDrawable()).getCreatedFromResId());

        flatOnly.performClick();
        assertEquals(activity.getString(R.string.not_supported_device), ShadowToast.getTextOfLatestToast());
        assertFalse(flatOnly.isSelected());
    }

    @Test
    public void flatOnlyWithoutPhoneStateAsksForIt() {
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GRAVITY));
        TestHost.bindableTimerService();
        MainActivity activity = TestHost.launchMain().get();

        activity.findViewById(R.id.b_flat_position_mode_flat_only).performClick();
        idle();
        // Without the permission the mode is not selected; a dialog asks first, and its positive
        // button requests READ_PHONE_STATE.
        assertFalse(activity.findViewById(R.id.b_flat_position_mode_flat_only).isSelected());
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ask_rps_privilege");
        assertNotNull(dialog);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void flipNeedsUnder10DegreesToSetAndOver20ToClear() {
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GRAVITY));
        FlipDownHelper helper = new FlipDownHelper(app);
        Sensor gravity = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        // Each row holds a tilt in degrees and whether isFlipEvent should return true (1) or false
        // (0). The helper keeps state between events, so order matters: 15 degrees is not yet
        // flat, 5 sets the flip, 15 keeps it set because it is under 20, and 25 clears it.
        float[][] tilts = {{15, 0}, {5, 1}, {15, 1}, {25, 0}};
        for (float[] row : tilts) {
            double rad = Math.toRadians(row[0]);
            // Gravity for a face-down tilt: at 5 degrees, x is 9.8 sin 5° ≈ 0.85 and z is -9.8 cos
            // 5° ≈ -9.76.
            float[] values = {(float) (9.8 * Math.sin(rad)), 0f, (float) (-9.8 * Math.cos(rad))};
            assertEquals("tilt " + row[0], row[1] == 1,
                    helper.isFlipEvent(SensorEventBuilder.newBuilder(gravity, values).build()));
        }
    }
}
