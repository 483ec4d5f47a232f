package licence;

import android.content.Context;

import prefs.PrefsStore;

/**
 * Holds the purchase state, which is the id of the chosen theme (0, the free default theme, when
 * none was chosen).
 */
public class PurchaseStore {

    private static final String KEY_THEME_ID = "theme_id";

    private static PurchaseStore instance;

    private final PrefsStore prefs;

    private PurchaseStore(PrefsStore prefs) {
        this.prefs = prefs;
    }

    public static synchronized PurchaseStore getInstance(Context context) {
        PrefsStore prefs = PrefsStore.getInstance(context);
        // Rebuilt when PrefsStore hands out a new store, so it never keeps writing to an old one.
        if (instance == null || instance.prefs != prefs) {
            instance = new PurchaseStore(prefs);
        }
        return instance;
    }

    public int getPurchaseState() {
        return prefs.getInt(KEY_THEME_ID, 0);
    }

    public void setPurchaseState(int themeId) {
        prefs.putInt(KEY_THEME_ID, themeId);
    }

    /**
     * Uses the same key as setPurchaseState, so choosing a theme and recording the purchase are
     * one write.
     */
    public void setThemeId(int themeId) {
        setPurchaseState(themeId);
    }
}
