/*
 * Makes a rectangular GradientDrawable with 4 dp corners, filled with the given colour; each
 * build() call returns a new drawable.
 */
package graphics;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import util.DimensionUtils;

/**
 * Builds a rounded rectangle filled with one colour.
 */
public class RoundedDrawableBuilder {
    private final Context context;
    private final int color;

    public RoundedDrawableBuilder(Context context, int color) {
        this.context = context;
        this.color = color;
    }

    public Drawable build() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // The corner radius is in pixels for this display: at density 2.0, 4 dp becomes 8 px.
        drawable.setCornerRadius(DimensionUtils.dpToPx(context, 4));
        drawable.setColor(color);
        return drawable;
    }
}
