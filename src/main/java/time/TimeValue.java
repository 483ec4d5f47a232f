package time;

/**
 * A time of day as shown: its text and its AM/PM designator (empty in 24-hour mode).
 */
public class TimeValue {
    private final String timeText;
    private final String amPmDesignator;

    /**
     * TimeFormatter passes "" in 24-hour mode, and format calls isEmpty on the designator, so it
     * must not be null.
     */
    public TimeValue(String timeText, String amPmDesignator) {
        this.timeText = timeText;
        this.amPmDesignator = amPmDesignator;
    }

    public String getTimeText() {
        return timeText;
    }

    public String getAmPmDesignator() {
        return amPmDesignator;
    }
}
