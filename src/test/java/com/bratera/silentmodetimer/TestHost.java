package com.bratera.silentmodetimer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * What a device does for the app and Robolectric does not: bind TimerService for MainActivity.
 */
public final class TestHost {

    private TestHost() {
    }

    /** Creates the service that MainActivity's bindService call then reaches. */
    public static TimerService bindableTimerService() {
        Application app = RuntimeEnvironment.getApplication();
        // setupService runs the service through onCreate.
        TimerService service = Robolectric.setupService(TimerService.class);
        // Robolectric's bindService connects only to components registered here, with the binder
        // taken from the service's own onBind.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, TimerService.class), service.onBind(null));
        return service;
    }

    /** Starts MainActivity through create, start and resume, and lets the main looper settle. */
    public static ActivityController<MainActivity> launchMain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the work posted during startup before tests read the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }
}
