package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own stored state, kept in one SharedPreferences file.
 */
public class PrefsStore {

    private static final String KEY_LICENCE_TYPE = "licence_type";

    private static PrefsStore instance;

    private final Context context;
    private final SharedPreferences preferences;

    private PrefsStore(Context context) {
        this.context = context;
        // MODE_PRIVATE keeps the file readable only by this app.
        preferences = context.getSharedPreferences("app_state", Context.MODE_PRIVATE);
    }

    public static synchronized PrefsStore getInstance(Context context) {
        // A new application context (a new process or test) gets a new store.
        if (instance == null || instance.context != context.getApplicationContext()) {
            // Holding the application context rather than the caller's keeps the singleton from
            // retaining a finished screen.
            instance = new PrefsStore(context.getApplicationContext());
        }
        return instance;
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        // apply updates memory at once and writes to disk in the background, so a following getInt
        // already sees the value.
        preferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    /**
     * The last licence type saved: 0 free (also when none was saved), 1 pro.
     */
    public int getLicenceType() {
        return preferences.getInt(KEY_LICENCE_TYPE, 0);
    }

    public void setLicenceType(int licenceType) {
        // Written asynchronously like putInt; an immediate read still returns the new type.
        preferences.edit().putInt(KEY_LICENCE_TYPE, licenceType).apply();
    }
}
