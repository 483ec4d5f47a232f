/*
 * Draws a round button-like background from three stacked layers: a translucent grey oval as a
 * shadow, a filled oval in the chosen color inset by 1 dp so the shadow shows as a thin ring, and
 * a play arrow icon on top. The fill color comes from an XML attribute and can be changed with
 * setFillColor, which rebuilds the whole layered drawable.
 */
package com.bratera.silentmodetimer.Views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.bratera.silentmodetimer.R;

import app.resources.StyleableIds;

import util.DimensionUtils;

public class ColorizedThemeFAB extends RelativeLayout {
    private static final int TRANSPARENT_COLOR = Color.parseColor("#00000000");
    private static final int SHADOW_COLOR = Color.parseColor("#40AAAAAA");
    /**
     * Starts transparent. readAttributes replaces it with the attribute value, or with an indigo
     * resource color when the attribute is missing.
     */
    int fillColor;
    private Context context;

    public ColorizedThemeFAB(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        fillColor = TRANSPARENT_COLOR;

        readAttributes(context, attrs);

        applyBackground();
    }

    private Drawable createDrawable() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setColor(fillColor);
        InsetDrawable insetDrawable = new InsetDrawable(gradientDrawable,
                                            DimensionUtils.dpToPx(getContext(), 1));

        GradientDrawable gradientDrawableShadow = new GradientDrawable();
        gradientDrawableShadow.setShape(GradientDrawable.OVAL);
        gradientDrawableShadow.setColor(SHADOW_COLOR);

        // LayerDrawable draws the array in order, so index 0 is the bottom layer and the icon is
        // drawn last.
        Drawable[] layers = new Drawable[3];
        layers[0] = gradientDrawableShadow;
        layers[1] = insetDrawable;
        // Uses the context saved in the constructor. The icon is fixed and is not affected by the
        // fill color.
        layers[2] = ContextCompat.getDrawable(context, R.drawable.ic_av_play_arrow_20white);

        LayerDrawable layerDrawable = new LayerDrawable(layers);

        return layerDrawable;
    }

    private TypedArray obtainAttributes(Context context, AttributeSet attrs, int[] attrSetId) {
        return context.obtainStyledAttributes(attrs, attrSetId, 0, 0);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = obtainAttributes(context, attrs, StyleableIds.COLORIZED_THEME_FAB);

        if (a != null) {
            try {
                fillColor = a.getColor(R.styleable.ColorizedThemeFAB_ctfFillColor,
                                        ContextCompat.getColor(context,R.color.mdc_indigo_A200));
            } finally {
                a.recycle();
            }
        } else {
            // Reached only when no attribute array is obtained, and it leaves the fill
            // transparent.
            fillColor = TRANSPARENT_COLOR;
        }
    }

    private void applyBackground() {
        setBackground(createDrawable());
    }

    public void setFillColor(int color) {
        this.fillColor = color;

        applyBackground();
    }
}
