/*
 * Drives the timer length controls on the main screen through their popups and dialogs, then
 * checks what the service runs. Each test launches MainActivity against the service from setUp,
 * picks a popup row with choose, and reads the interval back from the hour, minute and second
 * fields. Clicks and dialog buttons post work to the main looper, so idle runs after each of them
 * before any assertion. The until-time test also advances the looper clock past the end time to
 * see the run stop.
 */
package com.bratera.silentmodetimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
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
import java.util.ArrayList;
import java.util.List;

import time.TimeFormatter;

@RunWith(RobolectricTestRunner.class)
public class IntervalAndUntilTimeTest {

    private TimerService service;

    @Before
    public void setUp() {
        // Notification policy access is granted so the timer may change the ringer mode when a run
        // starts.
        service = TestHost.bindableTimerService();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class))
                .setNotificationPolicyAccessGranted(true);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Joins the three fields; for example, hours 1, minutes 45 and seconds 00 give 1:45:00.
     */
    private static String hms(MainActivity activity) {
        return text(activity, R.id.hms_hours) + ":" + text(activity, R.id.hms_minutes) + ":"
                + text(activity, R.id.hms_seconds);
    }

    /** Taps the view and then the popup list's row at the position. */
    private static void choose(MainActivity activity, int viewId, int position) {
        activity.findViewById(viewId).performClick();
        idle();
        // The popup is found as the application's latest list popup, so it must have been opened
        // by the click above. Row positions are used as child indexes, so the row must be laid out
        // among the list's children.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestListPopupWindow().getListView();
        // performItemClick takes the row view, its position and an id; the position is passed as
        // the id.
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    /**
     * Walks the tree depth-first, parent before children, so found holds matches in tree order;
     * the picker test relies on this order to get hours first and minutes second.
     */
    private static void collect(View view, Class<?> type, List<View> found) {
        if (type.isInstance(view)) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    @Test
    public void presetSetsTheIntervalAndLastsAcrossRestarts() {
        ActivityController<MainActivity> controller = TestHost.launchMain();
        choose(controller.get(), R.id.timer_select_text_hms, 0);
        assertEquals("0:05:00", hms(controller.get()));

        // Destroying and relaunching shows that the preset is stored, not just held by the first
        // activity.
        controller.pause().stop().destroy();
        assertEquals("0:05:00", hms(TestHost.launchMain().get()));
    }

    @Test
    public void pickerSetsHoursAndMinutes() {
        MainActivity activity = TestHost.launchMain().get();
        choose(activity, R.id.timer_select_text_hms, 5);

        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("hms_picker");
        List<View> pickers = new ArrayList<>();
        // The NumberPickers are searched for in the dialog's own window, not in the activity's.
        collect(picker.getDialog().getWindow().getDecorView(), NumberPicker.class, pickers);
        ((NumberPicker) pickers.get(0)).setValue(1);
        ((NumberPicker) pickers.get(1)).setValue(45);
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("1:45:00", hms(activity));
    }

    @Test
    public void untilTimeRunEndsAtTheChosenTime() {
        MainActivity activity = TestHost.launchMain().get();
        activity.findViewById(R.id.b_clock).performClick();
        // The clock button swaps in the until-time card and its description.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_clock_text_container).getVisibility());
        assertEquals(activity.getString(R.string.timer_mode_description__clock), text(activity, R.id.time_buttons_text));

        // The popup's first time, then "select" and the time picker two minutes from now.
        choose(activity, R.id.tv_time_card_setting_until_time_text, 0);
        View settingView = activity.findViewById(R.id.tv_time_card_setting_until_time_text);
        assertEquals(TimeFormatter.formatMinutes(activity, TimeFormatter.initialTime()).getTimeText(),
                ((TextView) settingView.findViewById(R.id.time_text)).getText().toString());

        choose(activity, R.id.tv_time_card_setting_until_time_text, 5);
        // Two minutes past now, wrapped at 1440 minutes a day; at 23:59 (1439) this gives 1, so
        // the picker is set to 0:01.
        int until = (TimeFormatter.getCurrentMinutes() + 2) % 1440;
        TimePickerDialog dialog = (TimePickerDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("timePicker")).getDialog();
        dialog.updateTime(until / 60, until % 60);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        activity.findViewById(R.id.fab_start_stop).performClick();
        idle();
        assertTrue(service.isTimerRunning());
        // Mode 1 is what the service reports for an until-time run.
        assertEquals(1, service.getTimerMode());
        assertTrue(activity.findViewById(R.id.rl_time_card_running_until_time_holder).isShown());
        View runningView = activity.findViewById(R.id.tv_time_card_running_until_time_text);
        assertEquals(TimeFormatter.formatMinutes(activity, until).getTimeText(),
                ((TextView) runningView.findViewById(R.id.time_text)).getText().toString());

        // The minute buttons move the end time.
        activity.findViewById(R.id.plus5).performClick();
        idle();
        assertEquals(TimeFormatter.formatMinutes(activity, until + 5).getTimeText(),
                ((TextView) runningView.findViewById(R.id.time_text)).getText().toString());

        // The end was two minutes out and plus5 moved it five more, so eight minutes of looper
        // time passes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(8));
        assertFalse(service.isTimerRunning());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_time_card_stopped).getVisibility());
    }
}
