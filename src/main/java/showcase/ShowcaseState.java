package showcase;

import prefs.PrefsStore;

/**
 * Which showcase steps (hints and dialogs) are still to be shown, kept in PrefsStore.
 */
public class ShowcaseState {

    private static final String KEY_CURRENT = "showcase_current";
    private static final String KEY_DISABLED = "showcase_disabled";

    private final PrefsStore prefs;

    public ShowcaseState(PrefsStore prefs) {
        this.prefs = prefs;
    }

    /**
     * Records that step n was reached; the highest step reached is never lowered.
     */
    public void setCurrentShowcase(int n) {
        // Starts at -1, so step 0 counts as not yet reached.
        if (n > prefs.getInt(KEY_CURRENT, -1)) {
            prefs.putInt(KEY_CURRENT, n);
        }
    }

    public void disableShowcase(int n) {
        // One bit per step, so n must be 0 to 31: 1 << 32 is 1 in Java and would disable step 0.
        prefs.putInt(KEY_DISABLED, prefs.getInt(KEY_DISABLED, 0) | (1 << n));
    }

    /**
     * A step shows while it is not disabled and lies above the highest step reached.
     */
    public boolean isShowcaseEnabled(int n) {
        return (prefs.getInt(KEY_DISABLED, 0) & (1 << n)) == 0
                && n > prefs.getInt(KEY_CURRENT, -1);
    }
}
