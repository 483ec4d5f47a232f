/*
 * A RelativeLayout that shows a time and an AM/PM designator in two child text views declared in
 * its XML content, optionally over a rounded colored background. Attributes decide whether the
 * background is drawn and what color it uses. onFinishInflate finds the two text views, and
 * setTime fills them from a TimeValue.
 */
package com.bratera.silentmodetimer.Views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bratera.silentmodetimer.R;

import app.resources.StyleableIds;

import time.TimeValue;

import graphics.RoundedDrawableBuilder;

public class TimeCustomView extends RelativeLayout {
    private static final int TRANSPARENT_COLOR = Color.parseColor("#00000000");

    /**
     * Used only when useBackground is true. When the attribute is missing it defaults to a teal
     * resource color.
     */
    int backgroundColor = TRANSPARENT_COLOR;
    boolean useBackground;
    private TextView timeText;
    private TextView amPmText;

    public TimeCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs);

        if (useBackground) {
            applyBackground();
        }
    }

    private TypedArray obtainAttributes(Context context, AttributeSet attrs, int[] attrSetId) {
        return context.obtainStyledAttributes(attrs, attrSetId, 0, 0);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = obtainAttributes(context, attrs, StyleableIds.TIME_CUSTOM_VIEW);

        if (a != null) {
            try {
                backgroundColor = a.getColor(R.styleable.TimeCustomView_tcvBackgroundColor,
                                                ContextCompat.getColor(context,R.color.mdc_teal_500));

                useBackground = a.getBoolean(R.styleable.TimeCustomView_tcvUseBackground, false);
            } finally {
                a.recycle();
            }
        } else {
            backgroundColor = TRANSPARENT_COLOR;
            useBackground = false;
        }
    }

    private void applyBackground() {
        setBackground(
                new RoundedDrawableBuilder(getContext(), backgroundColor).build()
        );
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Children exist only after inflation finishes, so the views are looked up here rather
        // than in the constructor.
        timeText = findViewById(R.id.time_text);
        amPmText = findViewById(R.id.am_pm_designator);
    }

    public void setTime(TimeValue timeValue) {
        // Either view may be null if the layout lacks that id, so each one is updated only when it
        // was found.
        if (timeText!=null)
            timeText.setText(timeValue.getTimeText());
        if (amPmText!=null) {
            amPmText.setText(timeValue.getAmPmDesignator());
            // The designator view is made visible on every call, whatever text it receives.
            amPmText.setVisibility(View.VISIBLE);
        }

        invalidate();
        // requestLayout is needed because new text can change the measured width.
        requestLayout();
    }
}
