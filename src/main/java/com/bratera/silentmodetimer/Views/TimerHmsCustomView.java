/*
 * Displays a duration, given as a count of seconds, as separate hours, two-digit minutes and
 * two-digit seconds text views on a rounded background. The constructor reads the background
 * colour from layout attributes and builds the background straight away. The three child views are
 * found only once inflation finishes, and setTime then splits a second count across them.
 */
package com.bratera.silentmodetimer.Views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bratera.silentmodetimer.R;

import app.resources.StyleableIds;

import graphics.RoundedDrawableBuilder;

/*
    Shows time in h mm ss format.
*/

public class TimerHmsCustomView extends RelativeLayout {

    /**
     * Fully transparent colour, used as the field default and when no attribute array is obtained.
     */
    private static final int transparentColor = Color.parseColor("#00000000");

    private TextView hoursView;
    private TextView minutesView;
    private TextView secondsView;
    int backgroundColor = transparentColor;

    public TimerHmsCustomView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        readStyleAttributes(context, attributeSet);
        applyBackground();
    }

    private TypedArray obtainAttributes(Context context, AttributeSet attributeSet, int[] attrs) {
        return context.obtainStyledAttributes(attributeSet, attrs, 0 ,0);
    }

    private void readStyleAttributes(Context context, AttributeSet attributeSet) {
        // Attributes are read with no default style attribute or resource, so only values
        // reachable from the layout's attribute set apply.
        TypedArray a = obtainAttributes(context,attributeSet, StyleableIds.TIMER_HMS_CUSTOM_VIEW);

        if (a != null) {
            try {
                // When the layout leaves it unset, teal 500 is used instead.
                backgroundColor = a.getColor(R.styleable.TimerHmsCustomView_thvBackgroundColor, ContextCompat.getColor(context, R.color.mdc_teal_500));
            }
            finally {
                // Recycling in finally releases the array even if reading the colour throws.
                a.recycle();
            }
        }
        else
            backgroundColor = transparentColor;
    }

    private void applyBackground() {
        setBackground(new RoundedDrawableBuilder(getContext(), backgroundColor).build());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only after inflation; until this runs the fields stay null and setTime
        // changes no text.
        hoursView = findViewById(R.id.hms_hours);
        minutesView = findViewById(R.id.hms_minutes);
        secondsView = findViewById(R.id.hms_seconds);
    }

    /**
     * Hours are not wrapped at 24: for example, 3725 gives h=1, m=2, s=5, shown as 1, 02, 05, and
     * 90000 gives 25 hours.
     */
    public void setTime(int seconds) {
        int s = seconds % 60;
        int m = (seconds / 60) % 60;
        int h = seconds / 3600;

        if(hoursView != null)
            hoursView.setText(String.format("%d", h));

        if(minutesView != null)
            minutesView.setText(String.format("%02d", m));

        if(secondsView != null)
            secondsView.setText(String.format("%02d", s));

        invalidate();
        requestLayout();
    }
}
