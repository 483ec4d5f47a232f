/*
 * Arranges children like a RelativeLayout and draws its own rectangular background in a fill
 * color, with optional rounded corners. The constructor reads the color and radius from XML
 * attributes and builds the background. setFillColor changes the color and rebuilds the background
 * with the stored radius.
 */
package com.bratera.silentmodetimer.Views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.bratera.silentmodetimer.R;

import app.resources.StyleableIds;

import util.DimensionUtils;

public class ColorizedRelativeLayout extends RelativeLayout {
    private static final int TRANSPARENT_COLOR = Color.parseColor("#00000000");
    int fillColor = TRANSPARENT_COLOR;
    /**
     * Corner radius in pixels, applied equally to all four corners.
     */
    int cornerRadius;

    public ColorizedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs);

        applyBackground();
    }

    private Drawable createBackground() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // A radius of 0 or less leaves square corners. The eight values are the x and y radii for
        // each of the four corners.
        if (cornerRadius > 0) {
            gradientDrawable.setCornerRadii(
                    new float[]{cornerRadius,cornerRadius,cornerRadius,cornerRadius,cornerRadius,
                            cornerRadius,cornerRadius,cornerRadius});
        }
        gradientDrawable.setColor(fillColor);

        return gradientDrawable;
    }

    private TypedArray obtainAttributes(Context context, AttributeSet attrs, int[] attrSetId) {
        return context.obtainStyledAttributes(attrs, attrSetId, 0, 0);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = obtainAttributes(context, attrs, StyleableIds.COLORIZED_RELATIVE_LAYOUT);

        if (a != null) {
            try {
                // When the attribute is absent the fill defaults to a teal resource color, not
                // transparent. Transparent is used only when no attribute array is obtained.
                fillColor = a.getColor(R.styleable.ColorizedRelativeLayout_crlFillColor,
                                        ContextCompat.getColor(context,R.color.mdc_teal_500));

                // corners radius
                cornerRadius = a.getDimensionPixelSize(
                        R.styleable.ColorizedRelativeLayout_crlCornerRadius,
                        DimensionUtils.dpToPx(getContext(), 0));
            } finally {
                a.recycle();
            }
        } else {
            fillColor = TRANSPARENT_COLOR;
            cornerRadius = DimensionUtils.dpToPx(getContext(), 0);
        }
    }

    private void applyBackground() {
        // A new drawable is built on every call, so changes to the color and radius fields take
        // effect only through this method.
        setBackground(createBackground());
    }

    public void setFillColor(int color) {
        this.fillColor = color;

        applyBackground();
    }
}
