/*
 * Robolectric tests for TimeFormatter. They switch the system 12/24-hour setting and check how a
 * count of minutes since midnight is turned into text, how the next half-hour slot is picked, and
 * how a time of day is turned into the milliseconds until it comes round next.
 */
package time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class TimeFormatterTest {

    private Context hourMode(String mode) {
        Context context = RuntimeEnvironment.getApplication();
        // TimeFormatter reads this system setting through the context, so it is written before
        // each format call.
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, mode);
        return context;
    }

    @Test
    public void twentyFourHourTextHasNoDesignator() {
        Context context = hourMode("24");
        assertEquals("0:05", TimeFormatter.format(context, 5));
        // 1410 minutes is 23 × 60 + 30, which is 23:30.
        assertEquals("23:30", TimeFormatter.format(context, 1410));
        assertEquals("", TimeFormatter.formatMinutes(context, 1410).getAmPmDesignator());
    }

    @Test
    public void twelveHourTextHasAmOrPm() {
        Context context = hourMode("12");
        // Minute 5 is 12:05 AM and minute 720 is noon. The hour is shown as 12, never as 0.
        assertEquals("12:05 AM", TimeFormatter.format(context, 5));
        assertEquals("12:00 PM", TimeFormatter.format(context, 720));
        TimeValue value = TimeFormatter.formatMinutes(context, 1410);
        assertEquals("11:30", value.getTimeText());
        assertEquals("PM", value.getAmPmDesignator());
    }

    @Test
    public void minutesPastADayMeanTheNextDay() {
        // 1530 minus 1440 is 90 minutes into the next day, which is 1:30.
        assertEquals("1:30", TimeFormatter.format(hourMode("24"), 1530));
        // initialTime is a half-hour mark later than now, and nextTime adds 30 minutes to it.
        int first = TimeFormatter.initialTime();
        assertEquals(0, first % 30);
        assertTrue(first > TimeFormatter.getCurrentMinutes());
        assertEquals(first + 30, TimeFormatter.nextTime(first));
    }

    @Test
    public void aTimeAlreadyPastMeansTomorrow() {
        int now = TimeFormatter.getCurrentMinutes();

        // Adding 1440 keeps the value from going negative; now = 30 gives 1410. A time an hour ago
        // falls tomorrow, between 22 and 23 hours away, depending on the seconds already gone in
        // this minute.
        Calendar past = TimeFormatter.getCalendarFromTime((now + 1440 - 60) % 1440);
        long untilPast = TimeFormatter.getMillisUntil(past);
        assertTrue(untilPast > 22 * 3600_000L && untilPast <= 23 * 3600_000L);

        Calendar ahead = TimeFormatter.getCalendarFromTime((now + 60) % 1440);
        long untilAhead = TimeFormatter.getMillisUntil(ahead);
        assertTrue(untilAhead > 59 * 60_000L && untilAhead <= 60 * 60_000L);
        assertEquals((now + 60) % 1440, TimeFormatter.toMinutes(ahead));
    }
}
