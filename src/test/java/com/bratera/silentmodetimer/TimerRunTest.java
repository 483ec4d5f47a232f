/*
 * Robolectric tests that run TimerService, either through MainActivity's buttons or by calling it
 * directly, and check the ringer mode, the interruption filter, the countdown text, the foreground
 * notification, the vibration before the end and the request for do-not-disturb access. setUp
 * registers a bindable service and keeps it in a field, so each test can read its state whether or
 * not the activity started it. The main looper stays paused, and time only moves when idleFor
 * advances its clock, which makes the scheduled ticks and the end of the timer fire at exact
 * simulated moments.
 */
package com.bratera.silentmodetimer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TimerRunTest {

    private Context app;
    private NotificationManager notificationManager;
    private AudioManager audioManager;
    private TimerService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notificationManager = app.getSystemService(NotificationManager.class);
        audioManager = app.getSystemService(AudioManager.class);
        service = TestHost.bindableTimerService();
    }

    /**
     * Moves the looper clock forward by the duration and runs each delayed task that falls due
     * within it.
     */
    private static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private MainActivity startTimer() {
        // Grants access before the launch so that the click starts the timer directly instead of
        // opening the access dialog.
        shadowOf(notificationManager).setNotificationPolicyAccessGranted(true);
        MainActivity activity = TestHost.launchMain().get();
        activity.findViewById(R.id.fab_start_stop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void countdownSilencesCountsAndRestoresAtTheEnd() {
        MainActivity activity = startTimer();

        assertTrue(service.isTimerRunning());
        // With the default settings, starting switches the ringer to vibrate.
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audioManager.getRingerMode());
        assertTrue(activity.findViewById(R.id.layout_time_card_running).isShown());

        idleFor(Duration.ofSeconds(10));
        // The default timer is 30 minutes, so 10 seconds later it shows 0:30:00 minus 10 s, that
        // is "0:29:50" in h:mm:ss.
        assertEquals("0:29:50", text(activity, R.id.tv_time_card_running_timer_text));

        // By now 30 min 10 s have passed in total, which is beyond the end, so the service has
        // stopped itself.
        idleFor(Duration.ofMinutes(30));
        assertFalse(service.isTimerRunning());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audioManager.getRingerMode());
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALL, notificationManager.getCurrentInterruptionFilter());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_time_card_stopped).getVisibility());
        // The running card is made INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layout_time_card_running).getVisibility());
    }

    @Test
    public void stopButtonRestoresTheRingerAtOnce() {
        MainActivity activity = startTimer();

        activity.findViewById(R.id.fab_start_stop).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(service.isTimerRunning());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audioManager.getRingerMode());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_time_card_stopped).getVisibility());
    }

    @Test
    public void rightButtonSetsSilentOrTheFilterOfItsAction() {
        // Each row holds the action number, the ringer mode it should set and the interruption
        // filter it should set. Only action 1 changes the ringer; actions 2 to 4 leave it normal
        // and change the filter.
        int[][] expected = {
                {1, AudioManager.RINGER_MODE_SILENT, NotificationManager.INTERRUPTION_FILTER_ALL},
                {2, AudioManager.RINGER_MODE_NORMAL, NotificationManager.INTERRUPTION_FILTER_NONE},
                {3, AudioManager.RINGER_MODE_NORMAL, NotificationManager.INTERRUPTION_FILTER_ALARMS},
                {4, AudioManager.RINGER_MODE_NORMAL, NotificationManager.INTERRUPTION_FILTER_PRIORITY},
        };
        for (int[] row : expected) {
            // The first argument is the length in milliseconds and the third selects the action
            // from the row.
            service.startTimerMillis(60_000, 1, row[0], 0, false);
            assertEquals("action " + row[0], row[1], audioManager.getRingerMode());
            assertEquals("action " + row[0], row[2], notificationManager.getCurrentInterruptionFilter());
            // Stopping restores the ringer and the filter, so each row starts from the same state.
            service.stopTimer();
        }
    }

    @Test
    public void minuteButtonsChangeTheTimeLeft() {
        MainActivity activity = startTimer();

        // Plus 5, plus 1 and minus 1 add 5 minutes in net, so 30:00 becomes 35:00.
        activity.findViewById(R.id.plus5).performClick();
        activity.findViewById(R.id.plus1).performClick();
        activity.findViewById(R.id.minus1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0:35:00", text(activity, R.id.tv_time_card_running_timer_text));

        // Two minus-5 taps take 35:00 down to 25:00.
        activity.findViewById(R.id.minus5).performClick();
        activity.findViewById(R.id.minus5).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0:25:00", text(activity, R.id.tv_time_card_running_timer_text));
    }

    @Test
    public void leavingTheScreenKeepsANotificationOfTheMinutesLeft() {
        shadowOf(notificationManager).setNotificationPolicyAccessGranted(true);
        ActivityController<MainActivity> controller = TestHost.launchMain();
        controller.get().findViewById(R.id.fab_start_stop).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Pausing and stopping the activity counts as leaving the screen, and the service moves to
        // the foreground with a notification.
        controller.pause().stop();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        // No time has passed yet, so the title shows the full 30 minutes, and the text names the
        // ringer mode in use.
        assertEquals("30 min left", shadowOf(notification).getContentTitle().toString());
        assertEquals("Vibrate", shadowOf(notification).getContentText().toString());
        assertNotNull(notification.contentIntent);

        // After 61 s, 28:59 is left, and the title shows "28 min left", so the minutes are rounded
        // down. The notification is updated in place under the same id.
        idleFor(Duration.ofSeconds(61));
        Notification updated = shadowOf(notificationManager).getNotification(TimerService.FOREGROUND_NOTIFICATION_ID);
        assertEquals("28 min left", shadowOf(updated).getContentTitle().toString());

        // Returning to the screen takes the service out of the foreground and removes the
        // notification.
        controller.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).isForegroundStopped());
        assertNull(shadowOf(notificationManager).getNotification(TimerService.FOREGROUND_NOTIFICATION_ID));
    }

    @Test
    public void vibratesOnceAMinuteBeforeTheEndWhileAway() {
        // 90 seconds with action 1. Starting the foreground notification directly takes the place
        // of leaving the screen.
        service.startTimerMillis(90_000, 0, 1, 0, false);
        service.startForegroundNotification();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

        // At 20 s, 70 s are left, which is still more than a minute, so nothing has vibrated.
        idleFor(Duration.ofSeconds(20));
        assertNull(shadowOf(vibrator).getPattern());
        // At 31 s, 59 s are left, which is the first point under a minute, and the two-pulse
        // pattern plays.
        idleFor(Duration.ofSeconds(11));
        assertArrayEquals(new long[]{0, 200, 200, 200}, shadowOf(vibrator).getPattern());

        // A second vibration would clear the cancelled state.
        vibrator.cancel();
        // This runs to 51 s, still before the end at 90 s, so any repeat of the vibration would
        // have happened here.
        idleFor(Duration.ofSeconds(20));
        assertTrue(shadowOf(vibrator).isCancelled());
    }

    @Test
    public void withoutDndAccessStartAsksAndAllowOpensTheAccessSettings() {
        // Access is never granted here, so clicking start asks for it and the timer stays stopped.
        MainActivity activity = TestHost.launchMain().get();
        activity.findViewById(R.id.fab_start_stop).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(service.isTimerRunning());
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("ask_dnd_privilege");
        assertNotNull(dialog);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the system page for notification policy access.
        assertEquals("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS",
                shadowOf(activity).getNextStartedActivity().getAction());
    }
}
