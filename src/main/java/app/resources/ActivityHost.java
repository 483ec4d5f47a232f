/*
 * Lets the main screen's fragment reach its activity's bound TimerService, stored prefs, showcase
 * state, theme and settings through one interface. The methods from getSystemService on share
 * their signatures with Context and FragmentActivity methods, so an activity of that kind
 * implements them by inheritance.
 */
package app.resources;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.fragment.app.FragmentManager;

import com.bratera.silentmodetimer.TimerService;

import prefs.PrefsStore;
import showcase.ShowcaseState;

/**
 * What the main screen's fragment asks of the activity that hosts it.
 */
public interface ActivityHost {

    TimerService getBoundService();

    boolean isServiceBound();

    PrefsStore getPrefs();

    ShowcaseState getShowcase();

    int getThemeId();

    boolean isProLicence();

    boolean isAutoClose();

    int getHapticFeedback();

    Object getSystemService(String name);

    FragmentManager getSupportFragmentManager();

    Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter);

    void unregisterReceiver(BroadcastReceiver receiver);

    void startActivity(Intent intent);

    void startActivityForResult(Intent intent, int requestCode);
}
