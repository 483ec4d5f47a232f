/*
 * An image button styled as one segment of a toggle group. Normally it is outlined with a
 * transparent fill; while selected it is filled with the active color. Its rounded corners are
 * chosen by cornerStyle. readAttributes fills in the colors, radius, corner style and optional
 * icon, either from XML or from defaults when no attribute set is given. applyBackground then
 * builds the state list and wraps it in a ripple whose mask uses the same rounded shape, and the
 * icon is tinted with the active color.
 */
package com.bratera.silentmodetimer.Views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;

import com.bratera.silentmodetimer.R;

import graphics.TintedDrawable;

import app.resources.StyleableIds;

import util.DimensionUtils;

public class SwitchButton extends AppCompatImageButton {
    private static final int TRANSPARENT_COLOR = Color.parseColor("#00000000");
    private static final int RIPPLE_COLOR = Color.parseColor("#40000000");

    int activeColor;
    int inactiveColor;
    /**
     * Radius in pixels. readAttributes defaults it to 5 dp.
     */
    int cornerRadius = 0;
    /**
     * A value of 0 rounds the left corners, 1 rounds the right corners, and any other value rounds
     * all four.
     */
    int cornerStyle = 0;


    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Without an attribute set readAttributes takes its defaults.
        readAttributes(context, attrs);

        applyBackground();
    }

    private Drawable createStateDrawable(int state) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadii(createCornerRadii(cornerStyle));

        switch (state) {
            case 0: // normal: outlined, transparent fill
                gradientDrawable.setColor(TRANSPARENT_COLOR);
                // The 1 dp outline in the active color keeps the button visible while its fill is
                // transparent.
                gradientDrawable.setStroke(DimensionUtils.dpToPx(getContext(), 1), activeColor);
                break;
            case 1: // highlighted: outlined, inactive color fill
                gradientDrawable.setColor(inactiveColor);
                gradientDrawable.setStroke(DimensionUtils.dpToPx(getContext(), 1), activeColor);
                break;
            case 2: // selected: filled with the active color
                gradientDrawable.setColor(activeColor);
                break;
            default:
                break;
        }

        return gradientDrawable;
    }

    /**
     * Radii are given as x,y pairs for the top-left, top-right, bottom-right and bottom-left
     * corners. Style 0 therefore rounds only the two left corners and style 1 only the two right
     * ones, which fits the ends of a row of buttons.
     */
    private float[] createCornerRadii(int style) {
        switch (style) {
            case 0:
                return new float[]{
                        cornerRadius,cornerRadius,
                        0.0f,0.0f,
                        0.0f,0.0f,
                        cornerRadius,cornerRadius};
            case 1:
                return new float[]{
                        0.0f,0.0f,
                        cornerRadius,cornerRadius,
                        cornerRadius,cornerRadius,
                        0.0f,0.0f};
            default:
                return new float[]{
                        cornerRadius,cornerRadius,
                        cornerRadius,cornerRadius,
                        cornerRadius,cornerRadius,
                        cornerRadius,cornerRadius};
        }
    }

    private TypedArray obtainAttributes(Context context, AttributeSet attrs, int[] attrSetId) {
        return context.obtainStyledAttributes(attrs, attrSetId, 0, 0);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = (attrs != null) ? obtainAttributes(context, attrs, StyleableIds.SWITCH_BUTTON) : null;

        if (a != null) {
            try {
                // corners radius
                cornerRadius = a.getDimensionPixelSize(
                                    R.styleable.SwitchButton_sbCornerRadius,
                                    DimensionUtils.dpToPx(getContext(), 5));
                // corners style
                cornerStyle = a.getInt(R.styleable.SwitchButton_sbCornerStyle, 0);

                activeColor = a.getColor(R.styleable.SwitchButton_sbActiveColor,
                                            ContextCompat.getColor(context,R.color.mdc_teal_500));

                inactiveColor = a.getColor(R.styleable.SwitchButton_sbInactiveColor,
                                            ContextCompat.getColor(context, R.color.mdc_teal_300));

                // The colors are read before the icon because setIconDrawableWithStateList tints
                // the icon with activeColor.
                Drawable drawable = a.getDrawable(R.styleable.SwitchButton_sbIcon);

                setIconDrawableWithStateList(drawable);
            } finally {
                a.recycle();
            }
        } else {
            cornerRadius = DimensionUtils.dpToPx(getContext(), 5);
            cornerStyle = 0;

            activeColor = ContextCompat.getColor(context,R.color.mdc_teal_500);

            inactiveColor = ContextCompat.getColor(context,R.color.mdc_teal_300);
        }
    }

    private void applyBackground() {
        StateListDrawable stateListDrawable = new StateListDrawable();
        // The selected entry must come before the catch-all empty state set, because the first
        // matching entry is used.
        stateListDrawable.addState(new int[]{android.R.attr.state_selected},
                                     createStateDrawable(2));
        stateListDrawable.addState(new int[0], createStateDrawable(0));
        setBackgroundCompat(stateListDrawable);
    }

    private void setBackgroundCompat(Drawable drawable) {
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{new int[0]},
                new int[]{
                        RIPPLE_COLOR
                }
        );
        RippleDrawable rippleDrawable = new RippleDrawable(
                colorStateList, drawable, createStateDrawable(2));
        setBackground(rippleDrawable);
    }

    public void setIconDrawableWithStateList(Drawable icon) {
        // A null icon leaves the current image unchanged. A later call tints with whatever
        // activeColor holds at that time.
        if (icon != null) {
            setImageDrawable(new TintedDrawable(icon, activeColor));
        }
    }
}
