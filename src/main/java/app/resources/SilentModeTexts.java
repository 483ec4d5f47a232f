package app.resources;

import android.content.Context;

import com.bratera.silentmodetimer.R;

/**
 * Texts of the silent modes: 0 vibrate, 1 silent, 2 no interruptions, 3 alarms only,
 * 4 priority only.
 */
public final class SilentModeTexts {

    /**
     * The order must follow the mode numbers in the class comment, because the index is the mode.
     */
    private static final int[] DESCRIPTIONS = {
            R.string.silent_mode_description__vibrate,
            R.string.silent_mode_description__silent,
            R.string.silent_mode_description__dnd,
            R.string.silent_mode_description__alarms_only,
            R.string.silent_mode_description__priority_only
    };

    public static String getDescription(Context context, int action) {
        // An action outside 0 to 4 throws ArrayIndexOutOfBoundsException.
        return context.getString(DESCRIPTIONS[action]);
    }
}
