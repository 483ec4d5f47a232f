/*
 * Bound service that runs a countdown, either for a duration (timer mode 0) or until a clock time
 * (timer mode 1), and holds the phone in a chosen ringer or do-not-disturb state while it runs.
 * Clients bind through LocalBinder, start with startTimerMillis or startTimerUntil, and may then
 * add minutes, change modes or stop. On each whole second divisible by five, a tick checks the
 * system state against the wanted mode; each tick also updates the notification or broadcasts the
 * time. With flip-down mode on, a sensor switches to normal mode while the phone is face up.
 * Finishing or stopping restores normal mode.
 */
package com.bratera.silentmodetimer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import java.util.Calendar;

import app.ui.AppLog;
import notification.NotificationHelper;
import time.TimeFormatter;

/**
 * Running ringer modes used here: 0 normal, 1 vibrate, 2 silent,
 * 3 no interruptions, 4 alarms only, 5 priority only.
 */
public class TimerService extends Service implements SensorEventListener {

    /**
     * Also passed to notify on ticks, so each update replaces the foreground notification rather
     * than adding a new one.
     */
    public static int FOREGROUND_NOTIFICATION_ID = 37563558;

    private final IBinder binder = new LocalBinder();

    /**
     * One intent is reused for every broadcast; its extras are overwritten before each send.
     */
    Intent timeToFinishIntent;

    private boolean foregroundActive = false;
    private NotificationHelper notificationHelper;

    /**
     * Remaining time in ms, set by startTimer and by each tick, and zeroed on finish.
     */
    private long millisToFinish = 0;
    /**
     * Target clock time, set only by startTimerUntil and shifted by addMinutes in timer mode 1.
     */
    private Calendar untilTime;
    /**
     * Minutes added in timer mode 0, held here in ms until the timer takes them through
     * getPausedMillis.
     */
    private int extraMillis = 0;

    /**
     * A value of 1 means the ringer mode comes from silentButtonRightAction; any other value means
     * vibrate.
     */
    private int silentButtonMode = 0;
    private int flatPositionMode = 0;
    private int timerMode = 0;
    private int silentButtonRightAction = 1;
    /**
     * True while the phone is taken to be face down. It starts true so the settings mode applies
     * until the first sensor event arrives.
     */
    private boolean flatPositionDetected = true;

    private AudioManager audioManager;
    private FlipDownHelper flatPositionSensor;
    /**
     * Last mode applied by applyRunningRingerMode; sensor-triggered checks compare against it
     * instead of against the system state.
     */
    private int runningRingerMode;
    private CustomCountDownTimer countDownTimer = null;
    private boolean silentOnEnd = false;
    /**
     * One-shot flag, set by markSilentButtonSettingChanged and cleared by the next
     * getCorrectedRealRingerMode call.
     */
    private boolean silentButtonSettingChanged = false;

    private TelephonyManager telephonyManager;

    /**
     * vibrationChecked caches the preference read; vibrationAlerted blocks a second alert in the
     * same run.
     */
    private boolean vibrationChecked;
    private boolean vibrateBeforeEnd;
    private boolean vibrationAlerted;

    public TimerService() {
    }


    /***
     * Rounds the remaining time to whole seconds.
     */
    private long getRoundedMillisToFinish() {

        // Adding 100 ms before truncating rounds up only the last 100 ms below a whole second. For
        // example, 59,950 gives 60,000, while 59,850 gives 59,000.
        return ((millisToFinish + 100L) / 1000L) * 1000L;
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public int getTimerMode() {
        return timerMode;
    }

    public long getMinutesToFinish() {

        // Counts whole minutes, truncated. For example, 119,950 ms rounds to 120,000 and gives 2,
        // while 119,000 gives 1.
        return getRoundedMillisToFinish() / (1000L * 60L);
    }

    public boolean isPositionListenerRunning() {

        return flatPositionSensor != null ? flatPositionSensor.hasSensor() : false;
    }

    /***
     * Checks whether the countdown timer is running.
     */
    public boolean isTimerRunning() {

        return countDownTimer != null ? countDownTimer.isRunning() : false;
    }

    /***
     * Get alerting via vibration if the time until end is one minute or shorter.
     */
    public boolean isVibrateBeforeEnd() {

        // The preference (default true) is read once and then cached until initVibrationAlert
        // clears vibrationChecked.
        if (!vibrationChecked) {

            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            vibrateBeforeEnd = sharedPrefs.getBoolean("pref_vibrateAlertBeforeEnd", true);
            vibrationChecked = true;
        }

        return vibrateBeforeEnd;
    }

    private void resetVibrationAlert() {

        initVibrationAlert(false);
    }

    private void initVibrationAlert(boolean reset) {

        AppLog.log("TimerService", "initVibrationAlert");

        vibrationChecked = false;
        vibrateBeforeEnd = false;
        // With reset false (a new start), a run that begins with 60 s or less is marked as already
        // alerted, so it never vibrates. With reset true (minutes added), the alert is re-armed.
        vibrationAlerted = (millisToFinish / 1000L) <= 60L && !reset;
    }

    /***
     * Maps the silent button right action to a running ringer mode.
     */
    private int mapRightActionToRingerMode(int rightAction) {

        // Right actions 2, 3 and 4 map to modes 3, 4 and 5; any other value, 1 included, maps to
        // silent (2).
        switch (rightAction) {

            case 2:
                return 3;

            case 3:
                return 4;

            case 4:
                return 5;

            default:
                return 2;
        }
    }

    private void createCountDownTimer(long startMillis) {

        // Cancels any previous timer, without refresh, so only one timer ticks at a time.
        clearCountDownTimer(false);

        AppLog.log("TimerService", "CountDownTimer - creating, millisToFinish: " + startMillis);

        countDownTimer = new CustomCountDownTimer(startMillis) {

            @Override
            public int getPausedMillis() {

                // Hands the pending extra time over once and then zeroes it, so the same added
                // minutes are never counted twice.
                if (extraMillis == 0) return 0;

                int pausedMillis = extraMillis;
                extraMillis = 0;
                return pausedMillis;
            }

            @Override
            public void onTick(long millisUntilFinished) {

                millisToFinish = millisUntilFinished;

                // For example, 45,300 ms gives 45 and triggers the check, while 46,999 gives 46
                // and is skipped.
                if ((millisToFinish / 1000L) % 5L == 0) {

                    AppLog.log("CustomCountDownTimer", "CountDownTimer - tick, checkAndSetRingerMode based on AudioManagerState");
                    checkAndSetRingerMode(1);
                }

                // While in the foreground, the notification carries the remaining time; otherwise
                // a broadcast does.
                if (foregroundActive) {

                    // only update the notification if the minutes change
                    long minutesToFinish = getMinutesToFinish();
                    if (notificationHelper.getShownMinutes() != minutesToFinish) {
                        notificationHelper.setMinutesToFinish(minutesToFinish, silentOnEnd);
                        notificationHelper.setSilentButtonState(silentButtonMode, silentButtonRightAction);
                        notificationHelper.getNotificationManager().notify(FOREGROUND_NOTIFICATION_ID, notificationHelper.buildNotification());
                        AppLog.log("CustomCountDownTimer", "Notification updated, minutesToFinish: " + minutesToFinish);
                    }

                    vibrateBeforeEndIfNeeded();

                } else {

                    broadcastMillisToFinish();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();

                AppLog.log("CustomCountDownTimer", "CountDownTimer - finishing");

                // The listener is stopped and normal mode restored first; millisToFinish is then
                // zeroed so the final broadcast reports 0.
                stopPositionListener();
                stopSilentMode();
                millisToFinish = 0;
                broadcastMillisToFinish();
                // Cleared so any later broadcast sends 0 as the until time.
                untilTime = null;
                stopSelf(); // kill service, because we finished everything, no need to keep it alive
            }
        };

        AppLog.log("TimerService", "CountDownTimer - starting");
        countDownTimer.start();
    }

    private void startPositionListener() {

        AppLog.log("TimerService", "startPositionListener - start");

        // initialize the feature setting variable to detecting state
        flatPositionDetected = true;

        // Registers this service as the sensor listener; events arrive in onSensorChanged.
        flatPositionSensor.register(this);
    }

    private void startTimer(long millisToFinish, int silentButtonMode, int silentButtonRightAction, int flatPositionMode, int timerMode, boolean silentOnEnd) {

        // If a timer is already running, the call is ignored and that timer is left as it is.
        if (isTimerRunning()) return;

        AppLog.log("TimerService", "startTimer - starting");

        this.millisToFinish = millisToFinish;
        this.extraMillis = 0;
        this.timerMode = timerMode;
        this.silentOnEnd = silentOnEnd;

        // Uses the millisToFinish just stored, so a run of 60 s or less starts already marked as
        // alerted.
        resetVibrationAlert();

        // The timer is created before the states are set. setRunningStateFlatPositionMode and
        // applyRunningRingerMode act only when isTimerRunning() is true, and that needs
        // countDownTimer to exist.
        createCountDownTimer(millisToFinish);

        // set states
        setRunningStateFlatPositionMode(flatPositionMode);
        setSilentButtonRightAction(silentButtonRightAction);
        setRunningStateSilentMode(silentButtonMode);

        // Applies the mode once at start; ticks and sensor events apply it again later when
        // needed.
        applyRunningRingerMode();

        AppLog.log("TimerService", "startTimer - started");
    }

    private void stopPositionListener() {

        // reset variable to default state
        AppLog.log("TimerService", "stopPositionListener - stop");
        flatPositionDetected = true;

        flatPositionSensor.unregister(this);
    }

    private void stopSilentMode() {

        AppLog.log("TimerService", "stopSilentMode - set ringer mode: " + "AudioManager.RINGER_MODE_NORMAL");
        // Normal ringer mode plus, from Android M on, the ALL filter undoes each mode
        // applyRunningRingerMode can set.
        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            notificationHelper.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
        }
    }

    private void broadcastMillisToFinish() {
        AppLog.log("TimerService", "entered broadcastTimerMillisToFinish");

        timeToFinishIntent.putExtra("running_state_timer_mode", timerMode);
        timeToFinishIntent.putExtra("millis_to_finish", millisToFinish);
        // The until time is sent only in timer mode 1 with a target set; otherwise 0 is sent.
        timeToFinishIntent.putExtra("until_time_millis", timerMode == 1 && untilTime != null ? untilTime.getTimeInMillis() : 0);
        sendBroadcast(timeToFinishIntent);
    }


    private boolean isPhoneInCall() {

        boolean isPhoneInCall = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

            // Check Phone Permission for Phone State
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // On Android S and later without READ_PHONE_STATE, the phone is treated as not in
                // a call.
                return false;
            }

            // Hide warnings
            @SuppressLint("MissingPermission")
            TelephonyManager tm = telephonyManager;
            int callState = tm.getCallStateForSubscription();

            // Any state other than idle, such as ringing or off-hook, counts as a call.
            isPhoneInCall = !(callState == TelephonyManager.CALL_STATE_IDLE);

        } else {

            int callState = telephonyManager.getCallState();

            isPhoneInCall = !(callState == TelephonyManager.CALL_STATE_IDLE);
        }

        return isPhoneInCall;
    }

    private void checkAndSetRingerMode(int level) {

        // only test the ringer mode and try to correct it, if we are actually in "timer" mode
        if (!isTimerRunning()) return;

        int expectedRingerMode;
        // Level 0 comes from sensor events, level 1 from timer ticks.
        if (level == 0) {
            // sensor change: keep the mode set last
            expectedRingerMode = runningRingerMode;
        } else {

            // The range from PRIORITY to ALARMS covers the PRIORITY, NONE and ALARMS filters. An
            // active do-not-disturb filter is therefore read as mode 5, 3 or 4; otherwise the
            // ringer mode decides.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    notificationHelper.getNotificationManager().getCurrentInterruptionFilter() >= NotificationManager.INTERRUPTION_FILTER_PRIORITY &&
                    notificationHelper.getNotificationManager().getCurrentInterruptionFilter() <= NotificationManager.INTERRUPTION_FILTER_ALARMS) {

                switch (notificationHelper.getNotificationManager().getCurrentInterruptionFilter()) {

                    case NotificationManager.INTERRUPTION_FILTER_PRIORITY:
                        expectedRingerMode = 5;
                        break;

                    case NotificationManager.INTERRUPTION_FILTER_NONE:
                        expectedRingerMode = 3;
                        break;

                    case NotificationManager.INTERRUPTION_FILTER_ALARMS:
                    default:
                        expectedRingerMode = 4;
                        break;
                }

            } else {

                // depending on user changes
                switch (audioManager.getRingerMode()) {

                    // detect actual audio manager state
                    case AudioManager.RINGER_MODE_VIBRATE:
                        expectedRingerMode = 1;
                        break;

                    case AudioManager.RINGER_MODE_SILENT:
                        expectedRingerMode = 2;
                        break;

                    case AudioManager.RINGER_MODE_NORMAL:
                    default:
                        expectedRingerMode = 0;
                        break;
                }
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AppLog.log("TimerService", "checkAndSetRingerMode - getCurrentInterruptionFilter: " + notificationHelper.getNotificationManager().getCurrentInterruptionFilter());
        }

        // set ringer mode dependent on flat mode
        int realRingerMode = getRealRingerMode();

        AppLog.log("TimerService", "checkAndSetRingerMode - realRingerMode, expectedRingerMode: " + expectedRingerMode + ", " + realRingerMode);

        // Example: settings want silent (2) and the user switched to vibrate. Expected is then 1,
        // the corrected value stays 1 and differs from 2, so silent is applied again.
        int correctedRealRingerMode = getCorrectedRealRingerMode(expectedRingerMode, realRingerMode);

        if (correctedRealRingerMode != realRingerMode) {

            // In flip-down mode, nothing is re-applied during a call.
            if (flatPositionMode != 1 || !isPhoneInCall()) {
                applyRunningRingerMode();
            }
        }
    }

    /***
     * Vibrates once when one minute or less is left and no call is active.
     */
    private void vibrateBeforeEndIfNeeded() {

        // The preference is read only after the cheaper checks pass. The flag is set before
        // vibrating, so later ticks skip the alert.
        if ((getRoundedMillisToFinish() / 1000L) <= 60L &&
                !vibrationAlerted &&
                isVibrateBeforeEnd() &&
                !isPhoneInCall()) {

            vibrationAlerted = true;

            vibrate();
        }
    }

    private void clearCountDownTimer(boolean shouldRefresh) {

        if (countDownTimer != null) {

            AppLog.log("TimerService", "CountDownTimer - clearing");

            // refresh runs before cancel only when asked; addMinutes and stopTimer ask for it,
            // while createCountDownTimer does not.
            if (shouldRefresh) {
                countDownTimer.refresh();
            }

            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void vibrate() {
        // two short vibrations
        long[] pattern = {0, 200, 200, 200};

        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        if (v != null) {
            v.vibrate(pattern, -1);
        } else {

            AppLog.log("TimerService", "No vibration service exists.");
        }
    }

    /***
     * Running ringer mode chosen by the silent button settings.
     */
    private int getRingerModeFromSettings() {

        if (silentButtonMode != 1) {

            return 1;
        }

        return mapRightActionToRingerMode(silentButtonRightAction);
    }

    private int getCorrectedRealRingerMode(int expectedRingerMode, int realRingerMode) {

        // check, if recently the settings on silent button action was changed
        if (silentButtonSettingChanged) {

            AppLog.log("TimerService", "getCorrectedRealRingerMode, mSettingsOfSilentModeButtonActionChanged is TRUE, no correction");
            silentButtonSettingChanged = false;
            return expectedRingerMode;
        }

        // a do-not-disturb mode is accepted when silent mode is wanted
        if (realRingerMode == 2 &&
                (expectedRingerMode == 3 ||
                        expectedRingerMode == 4 ||
                        expectedRingerMode == 5))
        {

            AppLog.log("TimerService", "getCorrectedRealRingerMode, realRingerMode correction to: 2");

            // Example: settings want silent (2) and the filter is alarms only (4). Returning 2
            // matches the wanted mode, so nothing is re-applied.
            return 2;
        }

        return expectedRingerMode;
    }

    /***
     * Normal mode while the flip-down mode is on and the phone is not lying face down,
     * else the mode from the silent button settings.
     */
    private int getRealRingerMode() {

        // Example: flip-down mode 1 with the phone face up gives 0 (normal), whatever the silent
        // button settings say.
        if (flatPositionMode == 1 && !flatPositionDetected) {

            return 0;
        }
        return getRingerModeFromSettings();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // These collaborators are used by the methods below; the system runs onCreate before
        // onBind.
        notificationHelper = new NotificationHelper(this);
        timeToFinishIntent = new Intent("com.bratera.silentmodetimer.timer_time_to_finish");
        audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
        telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        flatPositionSensor = new FlipDownHelper(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // Only events from the helper's sensor type are handled.
        if (event.sensor.getType() == flatPositionSensor.getSensorType()) {

            // topside facing down?
            flatPositionDetected = (flatPositionSensor.isFlipEvent(event));

            // Level 0 compares against the last applied mode rather than reading the system state.
            checkAndSetRingerMode(0);
        }
    }

    public void setRunningStateSilentMode(int silentButtonMode) {

        AppLog.log("TimerService", "setRunningStateSilentMode - set mRunningStateSilentButtonMode: " + silentButtonMode);

        this.silentButtonMode = silentButtonMode;
    }

    public int getSilentButtonMode() {
        return silentButtonMode;
    }

    public void setRunningStateFlatPositionMode(int flatPositionMode) {

        AppLog.log("TimerService", "setRunningStateFlatPositionMode - set mRunningStateFlatPositionMode: " + flatPositionMode);

        this.flatPositionMode = flatPositionMode;

        // Listener changes take effect only while a timer runs. Values other than 0 and 1 leave
        // the listener as it is.
        if (isTimerRunning()) {

            switch (this.flatPositionMode) {

                case 1:
                    startPositionListener();
                    break;

                case 0:
                    stopPositionListener();
                    break;
            }
        }
    }

    public int getFlatPositionMode() {
        return flatPositionMode;
    }

    public void setSilentButtonRightAction(int silentButtonRightAction) {

        AppLog.log("TimerService", "setSilentButtonRightAction - set mSilentButtonRightAction: " + silentButtonRightAction);

        this.silentButtonRightAction = silentButtonRightAction;
    }

    public void addMinutes(int minutes) {

        if (!isTimerRunning()) return;

        switch (timerMode) {

            case 0:

                // For example, 5 minutes adds 300,000 ms, which the timer takes once through
                // getPausedMillis.
                extraMillis += minutes * 60 * 1000;

                countDownTimer.refresh();
                break;

            case 1:

                // In until mode, the target moves, the time left is recomputed from now, and the
                // timer is replaced.
                untilTime.add(Calendar.MINUTE, minutes);

                long startMillis = TimeFormatter.getMillisUntil(untilTime);

                clearCountDownTimer(true);

                createCountDownTimer(startMillis);
                break;
        }

        // Only added time re-arms the vibration alert; subtracting minutes leaves the alert state
        // unchanged.
        if (minutes > 0) {
            initVibrationAlert(true);
        }
    }

    public void applyRunningRingerMode() {

        // get actual "state"
        if (!isTimerRunning())
            return;

        // Stored so that sensor-triggered checks (level 0) compare against it.
        runningRingerMode = getRealRingerMode();

        AppLog.log("TimerService", "setRunningRingerMode - set ringer mode: " + runningRingerMode);

        switch (runningRingerMode) {

            case 1:
                // The filter is set to ALL first so no earlier do-not-disturb filter stays on
                // under vibrate.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    notificationHelper.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);

                audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                break;

            case 2:
                // leave vibrate mode before switching to silent
                if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    notificationHelper.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);

                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                break;

            // Do-not-disturb modes keep the ringer normal and express the mode through the
            // interruption filter, which exists only from Android M on.
            case 3:
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    notificationHelper.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_NONE);
                break;

            case 4:
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    notificationHelper.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALARMS);
                break;

            case 5:
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    notificationHelper.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY);
                break;

            default:
                // normal
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    notificationHelper.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                break;
        }
    }

    public void startTimerMillis(long millisToFinish, int silentButtonMode, int silentButtonRightAction, int flatPositionMode, boolean silentOnEnd) {

        startTimer(millisToFinish, silentButtonMode, silentButtonRightAction, flatPositionMode, 0, silentOnEnd);
    }

    public void startTimerUntil(int timeInt, int silentButtonMode, int silentButtonRightAction, int flatPositionMode, boolean silentOnEnd) {

        // Checked here too so the untilTime of a running until timer is not overwritten before
        // startTimer ignores the call.
        if (isTimerRunning()) return;

        // use calendar to calculate the difference
        untilTime = TimeFormatter.getCalendarFromTime(timeInt);

        long startMillis = TimeFormatter.getMillisUntil(untilTime);

        // A target with no time left starts nothing.
        if (startMillis > 0) {

            startTimer(startMillis, silentButtonMode, silentButtonRightAction, flatPositionMode, 1, silentOnEnd);
        }
    }

    public void stopTimer() {

        AppLog.log("TimerService", "stopTimer - stopping");

        // Unlike onFinish, stopping sends no broadcast and does not call stopSelf.
        clearCountDownTimer(true);

        stopPositionListener();

        stopSilentMode();

        AppLog.log("TimerService", "stopTimer - stopped");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Binder that hands this service to bound clients.
     */
    class LocalBinder extends Binder {

        TimerService getService() {
            // Return this instance of Service so clients can call public methods
            return TimerService.this;
        }

    }

    public void markSilentButtonSettingChanged() {

        // Ignored when no timer runs; the flag affects only the next check.
        if (isTimerRunning()) {

            // to update the mode of the corrector
            silentButtonSettingChanged = true;
        }
    }

    /**
     * Create a foreground notification
     */
    public void startForegroundNotification() {

        // State is pushed before building, so the notification shows the current values.
        notificationHelper.setSilentButtonState(silentButtonMode, silentButtonRightAction);
        notificationHelper.setMinutesToFinish(getMinutesToFinish(), silentOnEnd);

        startForeground(FOREGROUND_NOTIFICATION_ID, notificationHelper.buildNotification());

        // From now on, ticks update the notification instead of broadcasting.
        foregroundActive = true;
    }

    /**
     * Close a foreground notification
     */
    public void stopForegroundNotification() {

        // Cleared first so ticks return to broadcasting; stopForeground(true) also removes the
        // notification.
        foregroundActive = false;
        stopForeground(true);
    }
}
