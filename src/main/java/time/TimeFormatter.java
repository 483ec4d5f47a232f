package time;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;

/**
 * Times of day as minutes since midnight. Values of 1440 and more mean the next day, so 1530
 * gives 1:30.
 */
public class TimeFormatter {

    private static final int MINUTES_IN_DAY = 24 * 60;
    private static final int STEP_MINUTES = 30;

    /**
     * The first time the clock popup offers: the next half hour from now.
     */
    public static int initialTime() {
        // The result is always after now: 10:30 (630) gives 11:00 (660), and 10:45 (645) also
        // gives 660. At 23:40 (1420) it gives 1440, midnight of the next day.
        return (getCurrentMinutes() / STEP_MINUTES + 1) * STEP_MINUTES;
    }

    /**
     * The time the clock popup offers after the given one: half an hour later.
     */
    public static int nextTime(int minutes) {
        // There is no wrap here; values of 1440 and above are reduced when formatted.
        return minutes + STEP_MINUTES;
    }

    public static String format(Context context, int minutes) {
        TimeValue value = formatMinutes(context, minutes);
        return value.getAmPmDesignator().isEmpty()
                ? value.getTimeText()
                : value.getTimeText() + " " + value.getAmPmDesignator();
    }

    /**
     * "H:mm" in 24-hour mode; "h:mm" with AM or PM in 12-hour mode.
     */
    public static TimeValue formatMinutes(Context context, int minutes) {
        // Wraps to the day: 1530 % 1440 = 90, so hours 1 and minutes 30.
        int dayMinutes = minutes % MINUTES_IN_DAY;
        int hours = dayMinutes / 60;
        // Pads to two digits: 5 gives "05".
        String mm = String.format("%02d", dayMinutes % 60);

        if (DateFormat.is24HourFormat(context)) {
            return new TimeValue(hours + ":" + mm, "");
        }
        // Hours 0 and 12 both show as 12: 0 gives 12 AM and 13 gives 1 PM.
        int hours12 = hours % 12 == 0 ? 12 : hours % 12;
        return new TimeValue(hours12 + ":" + mm, hours < 12 ? "AM" : "PM");
    }

    public static int toMinutes(Calendar calendar) {
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    public static int getCurrentMinutes() {
        return toMinutes(Calendar.getInstance());
    }

    /**
     * The next moment from now at that time of day: a time already past today means tomorrow.
     */
    public static Calendar getCalendarFromTime(int minutes) {
        Calendar now = Calendar.getInstance();
        Calendar time = (Calendar) now.clone();
        time.set(Calendar.HOUR_OF_DAY, 0);
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        // Counted from local midnight; only the time of day is kept, so 1530 adds 90 minutes.
        time.add(Calendar.MINUTE, minutes % MINUTES_IN_DAY);
        // A time equal to now also counts as past, so the result is always in the future.
        if (!time.after(now)) {
            time.add(Calendar.DAY_OF_MONTH, 1);
        }
        return time;
    }

    public static long getMillisUntil(Calendar time) {
        // This is negative once the time has passed.
        return time.getTimeInMillis() - System.currentTimeMillis();
    }
}
