package theming;

import android.app.Activity;
import android.content.Context;

import licence.LicenceUtils;
import licence.PurchaseStore;

/**
 * Applies the stored theme to a screen.
 */
public class ActivityThemer {

    /**
     * Must run before the activity's super.onCreate; variant 0 for the main screen, 1 for the
     * others.
     */
    public static void applyTheme(Activity activity, int variant) {
        // The stored theme id must lie between 0 and 11, or the style lookup throws.
        activity.setTheme(LicenceUtils.getStyleResId(getThemeId(activity), variant));
    }

    public static int getThemeId(Context context) {
        // The stored purchase state is the theme id itself.
        return PurchaseStore.getInstance(context).getPurchaseState();
    }
}
