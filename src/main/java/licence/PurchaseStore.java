package licence;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the purchase state, which is the id of the chosen theme (0, the free default theme, when
 * none was chosen).
 */
public class PurchaseStore {

    private static final String KEY_THEME_ID = "theme_id";

    private static PurchaseStore instance;

    private final Context context;
    private final SharedPreferences preferences;

    private PurchaseStore(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("purchase_state", Context.MODE_PRIVATE);
    }

    public static synchronized PurchaseStore getInstance(Context context) {
        // A new application context (a new process or test) gets a new store.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PurchaseStore(context.getApplicationContext());
        }
        return instance;
    }

    public int getPurchaseState() {
        return preferences.getInt(KEY_THEME_ID, 0);
    }

    public void setPurchaseState(int themeId) {
        preferences.edit().putInt(KEY_THEME_ID, themeId).apply();
    }

    public void setThemeId(int themeId) {
        setPurchaseState(themeId);
    }
}
