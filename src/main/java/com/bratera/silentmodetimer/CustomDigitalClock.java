/*
 * Text view that shows the current time with seconds, in 12 or 24 hour form according to the
 * system setting. While attached, it re-reads that setting whenever any system setting changes.
 * The shown text changes only when refreshTime or setActualTime runs; that happens once on attach
 * and otherwise only when a caller invokes it.
 */
package com.bratera.silentmodetimer;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Calendar;

public class CustomDigitalClock extends TextView {
    Calendar calendar;
    String timeFormat;
    private SettingsObserver settingsObserver;

    public CustomDigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClock();
    }

    private void initClock() {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }

        settingsObserver = new SettingsObserver();
        updateTimeFormat();
    }

    private void updateTimeFormat() {
        // In DateFormat patterns, "k" is the hour 1 to 24 and "aa" the AM/PM marker. For example,
        // 13:05:09 in 24 hour mode, or 1:05:09 PM in 12 hour mode.
        timeFormat = get24HourMode() ? "k:mm:ss" : "h:mm:ss aa";
    }

    private boolean get24HourMode() {
        return DateFormat.is24HourFormat(getContext());
    }

    public void refreshTime() {
        setActualTime(0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Observes all system settings (descendants included) so a switch between 12 and 24 hour
        // mode changes the format on the next refresh; the observer is released on detach.
        getContext().getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI, true, settingsObserver);
        refreshTime();
    }

    @Override
    protected void onDetachedFromWindow() {
        getContext().getContentResolver().unregisterContentObserver(settingsObserver);
        super.onDetachedFromWindow();
    }

    public void setActualTime(int offsetMillis) {
        // The offset is added to epoch milliseconds; refreshTime passes 0 for the current time.
        calendar.setTimeInMillis(System.currentTimeMillis() + offsetMillis);

        setText(DateFormat.format(timeFormat, calendar));
        invalidate();
    }

    private class SettingsObserver extends ContentObserver {

        public SettingsObserver() {
            // A Handler built with no looper binds to the constructing thread's looper, so
            // onChange runs on the thread that created the view.
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {

            // Only the pattern changes here; the next setActualTime call shows the new format.
            updateTimeFormat();
        }
    }
}
