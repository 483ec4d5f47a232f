/*
 * Robolectric tests that drive MainActivity through its first-run showcase and its swipe-to-exit
 * layout, and check ShowcaseState on its own. Before each test, setUp grants notification policy
 * access, registers a bindable TimerService and launches the activity, in that order, into the
 * shared activity field. The helpers click a view and then idle the main looper, so that dialogs
 * and visibility changes posted by the click have run before anything is asserted. The swipe test
 * feeds MotionEvents straight into the layout's onTouchEvent instead of going through view
 * dispatch.
 */
package com.bratera.silentmodetimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.bratera.silentmodetimer.Views.TouchHandlerLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import prefs.PrefsStore;
import showcase.ShowcaseState;

@RunWith(RobolectricTestRunner.class)
public class ShowcaseAndSwipeTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        // Without policy access, the start button opens the "ask_dnd_privilege" dialog instead of
        // starting the timer, as TimerRunTest shows, so the showcase steps tied to starting would
        // never be reached.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class))
                .setNotificationPolicyAccessGranted(true);
        // This has to run before the launch, because MainActivity binds the service while it
        // starts up.
        TestHost.bindableTimerService();
        activity = TestHost.launchMain().get();
    }

    /**
     * Runs every task queued on the paused main looper up to the current clock time, without
     * moving the clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * The same button starts a stopped timer and stops a running one, so two calls in a row give a
     * start and then a stop.
     */
    private void startStop() {
        activity.findViewById(R.id.fab_start_stop).performClick();
        idle();
    }

    /**
     * Returns null when no fragment with that tag has been added, which is what the once-only
     * dialog checks depend on.
     */
    private DialogFragment dialog(String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The colour drawn on the screen just inside the top of the view's box. */
    private int colorDrawnAtTopOf(int id) {
        View root = activity.getWindow().getDecorView();
        // The whole decor view is drawn into one ARGB_8888 bitmap, so the pixel read below shows
        // whatever ends up on top at that spot, not just the view's own background.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        View view = activity.findViewById(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Window coordinates match the bitmap because the decor view fills the window. For
        // example, a view at (40, 300) that is 200 wide is sampled at (140, 302).
        return screen.getPixel(at[0] + view.getWidth() / 2, at[1] + 2);
    }

    /**
     * Native graphics mode is needed for draw() to put real pixels into the bitmap.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void hintsShowUntilTheirStepIsReached() {
        assertEquals(View.VISIBLE, visibility(R.id.showcase_interval_hint));
        int hintBox = colorDrawnAtTopOf(R.id.showcase_interval_hint);
        // Each channel below 64 out of 255 means the hint box is drawn dark at that spot.
        assertTrue(Color.red(hintBox) < 64 && Color.green(hintBox) < 64 && Color.blue(hintBox) < 64);
        assertEquals(View.VISIBLE, visibility(R.id.showcase_start_timer_hint));

        // Tapping the interval selector completes the interval step only, so the start-timer hint
        // stays visible.
        activity.findViewById(R.id.timer_select_text_hms).performClick();
        idle();
        assertEquals(View.GONE, visibility(R.id.showcase_interval_hint));
        assertEquals(View.VISIBLE, visibility(R.id.showcase_start_timer_hint));

        startStop();
        startStop();
        assertEquals(View.GONE, visibility(R.id.showcase_interval_hint));
        assertEquals(View.GONE, visibility(R.id.showcase_start_timer_hint));
    }

    @Test
    public void exitDialogAtTheFirstStartAndSwipeDialogAtTheNextOnce() {
        // The first start shows the exit-app dialog.
        startStop();
        DialogFragment exit = dialog("showcase_exit_app");
        assertNotNull(exit);
        ((AlertDialog) exit.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the dialog disables showcase step 2.
        assertFalse(activity.getShowcase().isShowcaseEnabled(2));
        startStop();

        // The second start brings up the swipe-up dialog.
        startStop();
        DialogFragment swipe = dialog("showcase_swipe_up");
        assertNotNull(swipe);
        ((AlertDialog) swipe.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        startStop();

        // By the third start, both dialogs have been shown once, so neither fragment is added
        // again.
        startStop();
        assertNull(dialog("showcase_exit_app"));
        assertNull(dialog("showcase_swipe_up"));
    }

    private void drag(TouchHandlerLayout layout, float toY) {
        // Every drag starts at y=400 and makes a 10 px move before jumping to toY, so the layout
        // sees an ongoing move and not a single jump.
        layout.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 400, 0));
        layout.onTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, 100, 390, 0));
        layout.onTouchEvent(MotionEvent.obtain(0, 200, MotionEvent.ACTION_MOVE, 100, toY, 0));
    }

    @Test
    public void swipeUpPastTheThresholdClosesAndAShortDragPutsTheIconAway() {
        // The events go straight to this parent's onTouchEvent, which skips onInterceptTouchEvent
        // and the children.
        TouchHandlerLayout layout = (TouchHandlerLayout) activity.findViewById(R.id.exitView).getParent();
        View exitView = activity.findViewById(R.id.exitView);

        // A 50 px upward drag leaves exitView showing while the finger is still down.
        drag(layout, 350);
        assertEquals(View.VISIBLE, exitView.getVisibility());
        // Lifting after that short drag hides exitView and leaves the activity running.
        layout.onTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 100, 350, 0));
        assertEquals(View.GONE, exitView.getVisibility());
        assertFalse(activity.isFinishing());

        // A 300 px upward drag is far enough that lifting finishes the activity.
        drag(layout, 100);
        layout.onTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 100, 100, 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showcaseStateRaisesOnlyAndKeepsDisabledSteps() {
        ShowcaseState state = new ShowcaseState(PrefsStore.getInstance(RuntimeEnvironment.getApplication()));
        // Setting step 2 and then step 1 shows that the current step only goes up: step 2 stays
        // disabled and step 3 stays enabled.
        state.setCurrentShowcase(2);
        state.setCurrentShowcase(1);
        assertFalse(state.isShowcaseEnabled(2));
        assertTrue(state.isShowcaseEnabled(3));

        state.disableShowcase(3);
        // A new ShowcaseState over the same PrefsStore still sees step 3 as disabled, so
        // disableShowcase is stored and not just held in memory.
        assertFalse(new ShowcaseState(PrefsStore.getInstance(RuntimeEnvironment.getApplication())).isShowcaseEnabled(3));
        assertTrue(state.isShowcaseEnabled(4));
    }
}
