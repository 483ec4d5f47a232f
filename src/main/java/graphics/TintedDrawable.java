package graphics;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * The icon tinted with the colour, and white while its view is selected (a selected button is
 * filled with that colour).
 */
public class TintedDrawable extends StateListDrawable {

    public TintedDrawable(Drawable icon, int color) {
        // Each state gets its own mutated copy, so tinting one leaves the other and the source
        // icon untouched.
        Drawable selected = icon.getConstantState().newDrawable().mutate();
        selected.setTint(Color.WHITE);
        Drawable normal = icon.getConstantState().newDrawable().mutate();
        normal.setTint(color);

        // The first matching state wins, and the empty set matches anything, so it must come last.
        addState(new int[]{android.R.attr.state_selected}, selected);
        addState(new int[0], normal);
    }
}
