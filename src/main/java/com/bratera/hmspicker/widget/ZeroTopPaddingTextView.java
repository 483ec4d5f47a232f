/*
 * Draws text with negative top and bottom padding scaled by the text size, so the view's box is
 * trimmed above and below the glyphs. updatePadding picks the scale from the current typeface and
 * runs again whenever the right padding changes. applyDefaultTopPadding always uses the smaller
 * scale, whatever the typeface.
 */
package com.bratera.hmspicker.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/***
 * The goal of this special class is getting rid of the vertical padding which
 * affect every styles by default.
 */
public class ZeroTopPaddingTextView extends TextView {

    /**
     * Compared by equals against getTypeface() in updatePadding; a match selects the 0.208 scale
     * for both top and bottom.
     */
    private static final Typeface sansSerifBoldTypeface = Typeface.create("san-serif", Typeface.BOLD);
    private static final Typeface sansSerifCondensedBoldTypeface = Typeface.create("sans-serif-condensed", Typeface.BOLD);

    /**
     * Kept in a field because each setPadding call here rewrites all four sides, and this is the
     * one side that is not recomputed.
     */
    private int paddingRight;

    public ZeroTopPaddingTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZeroTopPaddingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.paddingRight = 0;

        // Font padding is turned off, so the extra space the font reserves is not added on top of
        // the negative padding below.
        setIncludeFontPadding(false);
        updatePadding();
    }

    public void updatePadding() {

        float paddingTop, paddingBottom;

        // Default bold typeface gets the smaller paddings
        if (getPaint().getTypeface() == null || !getPaint().getTypeface().equals(Typeface.DEFAULT_BOLD)) {

            paddingTop = 0.328f;
            paddingBottom = 0.25f;

        } else {

            paddingTop = 0.208f;
            paddingBottom = 0.208f;
        }

        // San Serif Bold
        if (getTypeface() != null && getTypeface().equals(sansSerifBoldTypeface)) {

            paddingTop = 0.208f;
            paddingBottom = 0.208f;
        }

        // Sans Serif Condensed Bold
        if (getTypeface() != null && getTypeface().equals(sansSerifCondensedBoldTypeface)) {

            paddingTop = 0.208f;
            paddingBottom = 0.208f;
        }

        // Values are truncated toward zero. At text size 100 px with the 0.328/0.25 pair, top is
        // -32 and bottom is -25. Left is always 0.
        setPadding(
                0,
                (int) (-paddingTop * getTextSize()),
                paddingRight,
                (int) (-paddingBottom * getTextSize()));
    }

    public void applyDefaultTopPadding() {

        float paddingTop, paddingBottom;

        paddingTop = 0.208f;
        paddingBottom = 0.208f;

        setPadding(
                0,
                (int) (-paddingTop * getTextSize()),
                paddingRight,
                (int) (-paddingBottom * getTextSize()));
    }

    public void setPaddingRight(int paddingRight) {

        this.paddingRight = paddingRight;
        updatePadding();
    }
}
