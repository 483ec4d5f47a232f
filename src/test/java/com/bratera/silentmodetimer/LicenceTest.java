/*
 * Exercises how the main and upgrade screens decide between the free and pro licences. The stored
 * licence type in PrefsStore is set before launch. Billing callbacks such as onPurchasesQueried,
 * onSkuDetailsResponse and onPurchasesUpdated are called directly with built results and
 * purchases. The outcome is read from isProLicence, the stored type, the ad fragment, the
 * toolbar's upgrade item, toasts, and whether the screen finishes or restarts.
 */
package com.bratera.silentmodetimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import licence.PurchaseStore;
import prefs.PrefsStore;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

    /**
     * A purchase of pro_licence that is already acknowledged, shared by the tests that pair it
     * with different signatures.
     */
    private static final String PRO_PURCHASE = "{\"productId\":\"pro_licence\",\"purchaseToken\":\"token\",\"acknowledged\":true}";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestHost.bindableTimerService();
    }

    private static BillingResult result(int code) {
        // The debug message is arbitrary and only the response code matters; in the billing
        // library, 0 is OK and 6 is ERROR.
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage("test").build();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean upgradeItemVisible(MainActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        return toolbar.getMenu().findItem(R.id.action_upgrade).isVisible();
    }

    @Test
    public void failedSetupAppliesTheStoredProLicenceWithoutBanner() {
        // Type 1 is read as pro by the assertions below; as the test name says, billing setup
        // fails here, so the stored type is the one applied.
        PrefsStore.getInstance(app).setLicenceType(1);
        MainActivity activity = TestHost.launchMain().get();

        assertTrue(activity.isProLicence());
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.adFragment));
        assertFalse(upgradeItemVisible(activity));
    }

    @Test
    public void queryWithoutAValidProPurchaseGivesFreeAndSavesIt() {
        PrefsStore.getInstance(app).setLicenceType(1);
        MainActivity activity = TestHost.launchMain().get();

        // A failed query keeps the stored type.
        activity.onPurchasesQueried(result(6), null);
        assertTrue(activity.isProLicence());

        // A purchase whose signature does not match the app's key gives free, with a toast.
        activity.onPurchasesQueried(result(0), Collections.singletonList(purchase(PRO_PURCHASE, "c2lnbmF0dXJl")));
        // Running the looper lets posted UI work finish before the checks.
        idle();
        assertFalse(activity.isProLicence());
        assertEquals("License Validation Error!", ShadowToast.getTextOfLatestToast());
        // The downgrade is saved, so the stored type is now free.
        assertEquals(0, PrefsStore.getInstance(app).getLicenceType());
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.adFragment));
    }

    @Test
    public void freeLicenceResetsAProThemeAndRestarts() {
        // Theme 5 is stored while the licence stays free.
        PurchaseStore.getInstance(app).setThemeId(5);
        MainActivity activity = TestHost.launchMain().get();

        assertEquals(0, PurchaseStore.getInstance(app).getPurchaseState());
        // Resetting the theme makes the activity finish and start a fresh MainActivity, which the
        // shadow records as the next started activity.
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void proAutoClosesAfterAStart() {
        PrefsStore.getInstance(app).setLicenceType(1);
        // commit writes synchronously, so the setting is in place before the activity reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_auto_close", true).commit();
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        MainActivity activity = TestHost.launchMain().get();
        // The first starts show the showcase dialogs, which keep the screen open.
        activity.getShowcase().disableShowcase(2);
        activity.getShowcase().disableShowcase(3);

        activity.findViewById(R.id.fab_start_stop).performClick();
        // 600 ms of looper time lets the close that follows a start run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void upgradeScreenBuysTheProLicence() throws Exception {
        MainActivity main = TestHost.launchMain().get();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_upgrade, 0);
        // The upgrade item starts UpgradeActivity for a result; the intent is kept both to build
        // that screen and to return the result later.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(UpgradeActivity.class.getName(), started.intent.getComponent().getClassName());

        UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class, started.intent).setup().get();
        idle();
        // Buying stays disabled until product details arrive.
        assertFalse(upgrade.findViewById(R.id.button_buy_pro).isEnabled());
        // An OK code with no products still counts as a failed query.
        upgrade.onSkuDetailsResponse(result(0), Collections.emptyList());
        assertEquals("Play Store query failed! Please try it again later!", ShadowToast.getTextOfLatestToast());
        upgrade.onSkuDetailsResponse(result(0), Arrays.asList(
                new SkuDetails("{\"productId\":\"pro_licence\",\"type\":\"inapp\"}")));
        assertTrue(upgrade.findViewById(R.id.button_buy_pro).isEnabled());

        // The pro_licence purchase finishes the screen with RESULT_OK and a purchased extra set to
        // true.
        upgrade.onPurchasesUpdated(result(0), Collections.singletonList(purchase(PRO_PURCHASE, "sig")));
        assertTrue(upgrade.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(upgrade).getResultCode());
        Intent data = shadowOf(upgrade).getResultIntent();
        assertTrue(data.getBooleanExtra("purchased", false));

        // Delivering the result to the main screen switches it to pro, saves type 1 and removes
        // the ad fragment.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, data);
        idle();
        assertTrue(main.isProLicence());
        assertEquals(1, PrefsStore.getInstance(app).getLicenceType());
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.adFragment));
    }

    /**
     * Purchase's constructor declares JSONException; wrapping it in AssertionError keeps the tests
     * free of throws clauses and fails them on bad JSON.
     */
    private static Purchase purchase(String json, String signature) {
        try {
            return new Purchase(json, signature);
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }
}
