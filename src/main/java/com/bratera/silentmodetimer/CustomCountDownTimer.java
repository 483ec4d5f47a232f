/*
 * Counts down a fixed duration on a Handler bound to the constructing thread's looper, calling
 * onTick about once per second and onFinish when the time is used up. start fixes the end time and
 * posts the first message. Each handled message, and each refresh call, first pushes the end time
 * later by getPausedMillis, then ticks and schedules the next message. cancel and the handler
 * share the instance lock, so a message handled after cancel does nothing.
 */
package com.bratera.silentmodetimer;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import app.ui.AppLog;

public abstract class CustomCountDownTimer {
    private final long millisInFuture;
    private long stopTimeInFuture;
    private boolean cancelled = false;
    private boolean running = false;
    private long nextTickTime;

    CustomCountDownTimer(long millisInFuture) {
        this.millisInFuture = millisInFuture;
        this.stopTimeInFuture = 0;
        this.nextTickTime = 0;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract int getPausedMillis();

    public void onFinish() {
        running = false;
    }

    private void adjustStopTime() {
        // Each call adds the returned value again, so an implementation must return only pause
        // time that has not already been added.
        this.stopTimeInFuture += getPausedMillis();
    }

    final synchronized void cancel() {
        cancelled = true;
        running = false;
        mHandler.removeMessages(1);
    }

    final synchronized void refresh() {
        adjustStopTime();
        final long millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime();
        if (millisLeft <= 0) {
            cancel();
            onFinish();
            return;
        }
        onTick(millisLeft);
    }

    boolean isRunning() {
        return running;
    }

    public final synchronized CustomCountDownTimer start() {
        cancelled = false;
        running = true;
        if (this.millisInFuture <= 0) {
            onFinish();
            return this;
        }
        final long nowTime = SystemClock.elapsedRealtime();
        stopTimeInFuture = nowTime + millisInFuture;
        // Aligns ticks to whole seconds of remaining time. For 5300 ms, 5300 % 1000 is 300, so
        // nextTickTime is now - 700. The first tick runs at once, and the next is scheduled for
        // now + 300, when 5000 ms remain.
        nextTickTime = nowTime - ( 1000 - (millisInFuture % 1000) );
        mHandler.sendMessage(mHandler.obtainMessage(1));
        return this;
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            synchronized (CustomCountDownTimer.this) {
                if (cancelled) {
                    return;
                }

                CustomCountDownTimer.this.adjustStopTime();
                final long millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime();
                AppLog.log("CustomCountDownTimer", "Handler - millisLeft: " + millisLeft);

                if (millisLeft <= 0) {
                    onFinish();
                } else if (millisLeft < 1000) {
                    onTick(millisLeft);
                    // We can't tick at this rate we must reduce our delay
                    final long stopTime = CustomCountDownTimer.this.stopTimeInFuture - SystemClock.elapsedRealtime();
                    final long delay = (stopTime < 0) ? 0 : stopTime;
                    sendMessageDelayed(obtainMessage(1), delay);
                } else {
                    onTick(millisLeft);
                    // take into account user's onTick taking time to execute
                    nextTickTime += 1000;
                    long delay;
                    // Skips whole missed seconds when onTick or the delay ran late, so ticks stay
                    // on the same second boundaries instead of firing in a burst.
                    do {
                        delay = nextTickTime - SystemClock.elapsedRealtime();
                        if (delay < 0)
                            nextTickTime += 1000;
                    } while(delay < 0);
                    sendMessageDelayed(obtainMessage(1), delay);
                }
            }
        }
    };
}
