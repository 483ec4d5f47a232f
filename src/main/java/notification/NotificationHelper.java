/*
 * Holds what the timer's ongoing notification shows, the minutes left and the silent button
 * choice, and builds the notification from those values on each buildNotification() call. The
 * constructor looks up the NotificationManager and, from Android O on, creates the low-importance
 * channel the notification posts to. The setters only store values, so a change shows once the
 * notification is built again.
 */
package notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.bratera.silentmodetimer.MainActivity;
import com.bratera.silentmodetimer.R;

import app.resources.SilentModeTexts;

/**
 * Builds the ongoing notification of a running timer and sets the interruption filter.
 */
public class NotificationHelper {

    private static final String CHANNEL_ID = "timer";

    private final Context context;
    private final NotificationManager notificationManager;
    /**
     * Stays -1 until setMinutesToFinish is first called, so a notification built earlier shows -1.
     */
    private long shownMinutes = -1;
    private int silentButtonMode;
    private int silentButtonRightAction;

    public NotificationHelper(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from API 26; on older versions NotificationCompat ignores the
            // channel id.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_LOW));
        }
    }

    public NotificationManager getNotificationManager() {
        return notificationManager;
    }

    public void setInterruptionFilter(int filter) {
        notificationManager.setInterruptionFilter(filter);
    }

    /**
     * The minutes left that the next notification shows.
     */
    public void setMinutesToFinish(long minutes, boolean silentOnEnd) {
        shownMinutes = minutes;
    }

    public long getShownMinutes() {
        return shownMinutes;
    }

    /**
     * Mode 0 is the left (vibrate) button; mode 1 the right one, with its action 1 to 4.
     */
    public void setSilentButtonState(int mode, int rightAction) {
        silentButtonMode = mode;
        silentButtonRightAction = rightAction;
    }

    public Notification buildNotification() {
        Intent intent = new Intent(context, MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Mode 1 uses the right button's action as the text index, and any other mode uses 0,
        // vibrate. For example, mode 1 with action 3 gives the alarms-only text; an action outside
        // 0 to 4 makes the lookup throw.
        String modeText = SilentModeTexts.getDescription(context,
                silentButtonMode == 1 ? silentButtonRightAction : 0);

        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification_do_not_disturb_32white)
                .setContentTitle(context.getString(R.string.notification_minutes_left, shownMinutes))
                .setContentText(modeText)
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .build();
    }
}
