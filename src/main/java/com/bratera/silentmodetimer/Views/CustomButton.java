/*
 * A button whose background changes color when the view is selected and shows a translucent dark
 * ripple on touch. The corner radius and the normal and selected colors come from XML attributes.
 * applyBackground builds a state list of two rounded rectangles from them and wraps it in a
 * RippleDrawable.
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

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.bratera.silentmodetimer.R;

import app.resources.StyleableIds;

import util.DimensionUtils;

public class CustomButton extends AppCompatButton {
    private static final int RIPPLE_COLOR = Color.parseColor("#40000000");
    /**
     * Without an attribute set these fields keep their Java default of 0, which gives square
     * corners and a fully transparent fill.
     */
    int selectedColor;
    int normalColor;
    int cornerRadius;


    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributesIfSet(context, attrs);

        applyBackground();
    }

    private Drawable createStateDrawable(int state) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // The eight values give the x and y radius of each corner, so all four corners share
        // cornerRadius.
        gradientDrawable.setCornerRadii(
                new float[]{cornerRadius,cornerRadius,cornerRadius,cornerRadius,cornerRadius,
                        cornerRadius,cornerRadius,cornerRadius});

        // Case 0 (normal) uses normalColor and case 1 (selected) selectedColor; case 2 also uses
        // normalColor.
        switch (state) {
            case 0:
                gradientDrawable.setColor(normalColor);
                break;
            case 1:
                gradientDrawable.setColor(selectedColor);
                break;
            case 2:
                gradientDrawable.setColor(normalColor);
                break;
            default:
                // Any other state value leaves the shape without a fill color.
                break;
        }

        return gradientDrawable;
    }

    private TypedArray obtainAttributes(Context context, AttributeSet attrs, int[] attrSetId) {
        return context.obtainStyledAttributes(attrs, attrSetId, 0, 0);
    }

    private void readAttributesIfSet(Context context, AttributeSet attrs) {
        if ( attrs != null ) {
            readAttributes(context, attrs);
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = obtainAttributes(context, attrs, StyleableIds.CUSTOM_BUTTON);

        try {
            // corners radius
            cornerRadius = a.getDimensionPixelSize(R.styleable.CustomButton_cbCornerRadius,
                                                    DimensionUtils.dpToPx(getContext(), 2));

            // Unset colors fall back to two teal resource colors, one for the selected state and
            // one for the normal state.
            selectedColor = a.getColor(R.styleable.CustomButton_cbSelectedColor,
                                        ContextCompat.getColor(context,R.color.mdc_teal_500));
            normalColor = a.getColor(R.styleable.CustomButton_cbNormalColor,
                                        ContextCompat.getColor(context,R.color.mdc_teal_300));

        } finally {
            a.recycle();
        }
    }

    private void applyBackground() {
        StateListDrawable stateListDrawable = new StateListDrawable();
        // StateListDrawable uses the first matching entry, so the selected entry must come before
        // the empty state set, which matches every state.
        stateListDrawable.addState(new int[]{android.R.attr.state_selected},
                                                        createStateDrawable(1));
        stateListDrawable.addState(new int[0], createStateDrawable(0));
        setBackgroundCompat(stateListDrawable);
    }

    private void setBackgroundCompat(Drawable drawable) {
        // A single empty state set means the ripple uses RIPPLE_COLOR in every state.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{new int[0]},
                new int[]{
                        RIPPLE_COLOR
                }
        );
        // With a null mask, the ripple is masked by the state list drawable it is drawn over.
        RippleDrawable rippleDrawable = new RippleDrawable(colorStateList, drawable, null);
        setBackground(rippleDrawable);
    }
}
