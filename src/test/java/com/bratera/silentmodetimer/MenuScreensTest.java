/*
 * Opens the screens behind the main toolbar's menu and checks how they behave. menu performs a
 * menu action and returns the intent the main activity started, which each test either uses to
 * build the target screen or inspects directly. The tests cover the about screen's feedback link,
 * the troubleshooting screen's battery optimization request, and the rate item's fallback to a web
 * page.
 */
package com.bratera.silentmodetimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

    private Application app;
    private MainActivity main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestHost.bindableTimerService();
        main = TestHost.launchMain().get();
    }

    private Intent menu(int itemId) {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(itemId, 0);
        // The shadow hands out each started intent once and returns null if the action started
        // nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void aboutShowsTheVersionAndMailsFeedback() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, menu(R.id.action_about)).setup().get();
        assertEquals("1.7.3", ((TextView) about.findViewById(R.id.aboutAppVersion)).getText().toString());
        TextView feedback = about.findViewById(R.id.aboutFeedback);
        // The feedback text is underlined through its paint flags so it reads as a link.
        assertTrue((feedback.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);

        feedback.performClick();
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real mail intent in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // The address is the scheme-specific part of the mailto URI.
        assertEquals(app.getString(R.string.dev_email), mail.getData().getSchemeSpecificPart());
        assertEquals("feedback: Silent Mode Timer", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void troubleshootingCardAsksForTheExemptionAndHidesOnceGranted() {
        TroubleshootingActivity screen = Robolectric.buildActivity(TroubleshootingActivity.class,
                menu(R.id.action_troubleshooting)).setup().get();
        View card = screen.findViewById(R.id.layout_card_troubleshooting_ebo);
        assertEquals(View.VISIBLE, card.getVisibility());

        screen.findViewById(R.id.button_battery_opt).performClick();
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());
        // The request names this app's package as a package URI.
        assertEquals("package:" + app.getPackageName(), request.getData().toString());

        // Granting the exemption and then delivering an OK result makes the screen hide the card.
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        shadowOf(screen).callOnActivityResult(131, android.app.Activity.RESULT_OK, null);
        assertEquals(View.GONE, card.getVisibility());
    }

    @Test
    public void rateOpensTheStoreOrTheWebPageWithoutOne() {
        // Without activity checks, the first launch attempt uses the market URI even though no app
        // can handle it.
        assertEquals("market://details?id=com.bratera.silentmodetimer", menu(R.id.action_rate).getDataString());

        // No store app: only the web page resolves.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checks on, starting an intent that nothing handles fails; only this web intent gets
        // a handler, so the rate item falls back to it.
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=com.bratera.silentmodetimer"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // A made-up browser package registered for exactly this web intent.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        assertEquals(web.getDataString(), menu(R.id.action_rate).getDataString());
    }
}
