package app.ui;

public class AppLog {

    /**
     * Does nothing, though callers still build their message strings before calling.
     */
    public static void log(String tag, String message) {
        // Logging is disabled.
    }
}
