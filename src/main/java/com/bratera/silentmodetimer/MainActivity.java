/*
 * Runs the main screen of a silent-mode timer. The activity binds to TimerService, settles the
 * licence through BillingManager, and places MainFragment, plus AdFragment when the licence is not
 * pro, into its layout. MainFragment reaches the activity only through ActivityHost, from which it
 * reads the bound service, PrefsStore, showcase state, theme, haptic and licence settings. Ringer,
 * flat-position and timer-mode choices live in the fragment, are sent to the service when a timer
 * starts, and are read back from the service once a polling runnable sees the binding. Timer
 * progress arrives as broadcasts while the fragment is resumed, and these drive the countdown and
 * until-time cards.
 */
package com.bratera.silentmodetimer;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.bratera.hmspicker.HmsPicker;
import com.bratera.hmspicker.HmsPickerBuilder;
import com.bratera.silentmodetimer.Views.SwitchButton;
import com.bratera.silentmodetimer.Views.TimeCustomView;
import com.bratera.silentmodetimer.Views.TimerHmsCustomView;
import com.bratera.silentmodetimer.preferences.SettingsActivity;
import com.bratera.silentmodetimer.theme.ThemesActivity;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import app.billing.BillingManager;
import app.resources.ActivityHost;
import app.resources.SilentModeTexts;
import theming.ActivityThemer;
import licence.LicenceUtils;
import licence.PurchaseStore;
import app.ui.popup.PopupSelectList;
import app.ui.popup.PopupSelectListBuilder;
import app.ui.popup.TimeSelectPopup;
import prefs.PrefsStore;
import showcase.ShowcaseExitAppDialog;
import showcase.ShowcaseState;
import showcase.ShowcaseSwipeDialog;
import time.TimeFormatter;
import app.ui.AppLog;
import app.ui.TimePickerFragment;
import app.ui.ViewHelper;

/**
 * Implements ActivityHost so its fragments never touch the activity type directly. It also
 * receives the callbacks of the showcase dialogs, the DND and phone-state permission dialogs, and
 * BillingManager, all of which report back here.
 */
public class MainActivity extends AppCompatActivity
        implements ActivityHost,
        ShowcaseExitAppDialog.ShowcaseExitListener,
        ShowcaseSwipeDialog.ShowcaseSwipeListener,
        BillingManager.BillingListener,
        AskDndPrivilegeFragment.AskDndPrivilegeFragmentListener,
        AskRpsPrivilegeFragment.AskRpsPrivilegeFragmentListener
{
    private static final String TAG = "MainActivity";

    /**
     * Licence codes shared with PrefsStore: applyLicence stores them, and
     * getPrefs().getLicenceType() returns them as the fallback when billing setup or the purchase
     * query fails.
     */
    private static final int LICENCE_TYPE_FREE = 0;
    private static final int LICENCE_TYPE_PRO = 1;
    private static final int LICENCE_TYPE_UNKNOWN = 2;

    /**
     * Request codes for activities started with startActivityForResult, both here and from
     * MainFragment through host; onActivityResult below matches on them.
     */
    private static final int UPGRADE_ACTIVITY_RESULT_CODE = 101;
    private static final int THEME_ACTIVITY_RESULT_CODE = 111;
    private static final int ON_DO_NOT_DISTURB_CALLBACK_CODE = 121;

    // Licence settings
    BillingManager billingManager;
    /**
     * Starts as free. It only counts toward isProLicence after applyLicence has also set
     * licenceChecked.
     */
    private int licenceType = LICENCE_TYPE_FREE;
    /**
     * Stays false until a billing callback reaches applyLicence. Until then isProLicence answers
     * false even when a pro licence was stored earlier, so pro-only features such as auto-close
     * stay off while billing is still connecting.
     */
    private boolean licenceChecked = false;

    private PrefsStore prefs;
    private ShowcaseState showcase;
    /**
     * Theme id captured in onCreate after the theme is applied. onActivityResult compares it with
     * the current theme to decide whether to relaunch.
     */
    int themeId;
    private SharedPreferences preferences;
    /**
     * Haptic mode parsed from the string preference in loadPreferences;
     * MainFragment.performHapticFeedback acts on 0 and 1 only.
     */
    int hapticFeedback;
    boolean autoClose;
    /**
     * Assigned in onServiceConnected from the local binder. serviceBound says whether it may
     * currently be used.
     */
    private TimerService timerService;
    /**
     * Polled every 10 ms by MainFragment.serviceBoundChecker, and checked in onStop before
     * unbinding.
     */
    private boolean serviceBound = false;
    FragmentManager fragmentManager;


    @Override
    public TimerService getBoundService() {
        return getTimerService();
    }


    @Override
    public boolean isServiceBound() {
        return serviceBound;
    }

    @Override
    public PrefsStore getPrefs() {
        return prefs;
    }


    @Override
    public ShowcaseState getShowcase() {
        return showcase;
    }

    @Override
    public int getThemeId() {
        return themeId;
    }

    @Override
    public boolean isProLicence() {
        // Pro only after a billing answer (or its stored fallback) has been applied, so an
        // unchecked licence is reported as not pro.
        return (licenceChecked && licenceType == LICENCE_TYPE_PRO);
    }


    @Override
    public boolean isAutoClose() {
        return autoClose;
    }

    @Override
    public int getHapticFeedback() {
        return hapticFeedback;
    }

    public TimerService getTimerService() {
        return timerService;
    }

    @Override
    public Object getSystemService(String name) {
        return super.getSystemService(name);
    }


    /**
     * Asks LicenceUtils whether the stored purchase state calls for relaunching the activity.
     * applyLicence consults this only on the non-pro path.
     */
    private boolean shouldRestartApp() {
        return LicenceUtils.isRestartNeeded(PurchaseStore.getInstance(getApplicationContext()).getPurchaseState());
    }

    /**
     * Turns a licence code into a label for the log line in applyLicence, e.g. 1 gives
     * "PRO_VERSION" and 5 gives "Invalid value: 5".
     */
    private String licenceTypeName(int licenceType) {
        String name;
        switch (licenceType) {
            case LICENCE_TYPE_FREE:
                name = "FREE_VERSION";
                break;
            case LICENCE_TYPE_PRO:
                name = "PRO_VERSION";
                break;
            case LICENCE_TYPE_UNKNOWN:
                name = "UNKNOWN";
                break;
            default:
                name = "Invalid value: " + licenceType;
        }
        return name;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.log(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data + ")");

        super.onActivityResult(requestCode, resultCode, data);

        // Returning from UpgradeActivity: only a RESULT_OK whose data carries purchased=true
        // grants pro immediately. Otherwise the licence is left as billing last set it.
        if (requestCode == UPGRADE_ACTIVITY_RESULT_CODE) {


            if (resultCode == RESULT_OK) {
                // Reads from data without a null check, so this branch relies on UpgradeActivity
                // always supplying an Intent with RESULT_OK.
                if (data.getBooleanExtra("purchased", false)) {
                    AppLog.log(TAG, "purchased at this moment, set pro licence");
                    setLicenceType(LICENCE_TYPE_PRO);
                }
            }


        // THEME Changed
        } else if (requestCode == THEME_ACTIVITY_RESULT_CODE) {

            AppLog.log(TAG, "onActivityResult - Theme Choice was called");

            // A theme can only take effect when the activity is created, so if ThemesActivity
            // changed the stored theme the activity finishes and restarts with its own launch
            // intent. An unchanged theme keeps the current instance.
            if (ActivityThemer.getThemeId(this) != themeId) {
                Intent mIntent = getIntent();
                finish();
                startActivity(mIntent);
            }


        // Returned from the notification policy access settings
        } else if (requestCode == ON_DO_NOT_DISTURB_CALLBACK_CODE) {
            // Nothing is re-read here; the fragment's start button checks DND access again on its
            // next press.
            AppLog.log(TAG, "onActivityResult - Activity was called (Activity: Notification Policy Access Granted) - ON_DO_NOT_DISTURB_CALLBACK_CODE");

        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Initialize preference defaults from xml
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        // Apply the theme
        ActivityThemer.applyTheme(this, 0);

        super.onCreate(savedInstanceState);

        // PrefsStore is a shared instance on the application context, while preferences is the
        // default SharedPreferences that loadPreferences reads.
        prefs = PrefsStore.getInstance(getApplicationContext());
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        showcase = new ShowcaseState(prefs);

        // The initialization callback does nothing; the ads SDK is started here so that AdFragment
        // can load an ad later.
        MobileAds.initialize(this, MainActivity::onMobileAdsInitialized);

        fragmentManager = getSupportFragmentManager();

        // Read after applyTheme so it holds the id actually in effect, for the
        // THEME_ACTIVITY_RESULT_CODE comparison.
        themeId = ActivityThemer.getThemeId(this);

        // Set content view
        setContentView(R.layout.activity_main);

        // On recreation the fragment manager restores MainFragment by itself, so adding it again
        // would put a second copy in the container.
        if (savedInstanceState == null)
            fragmentManager
                .beginTransaction()
                .add(R.id.container, new MainFragment())
                .commitAllowingStateLoss();


        // Passing this as listener sends setup, purchase-query and SKU callbacks to the methods in
        // the Licence section. The connection is closed in onDestroy.
        billingManager = new BillingManager(this, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes the billing connection opened by the constructor in onCreate.
        billingManager.endConnection();
    }

    @Override
    public void onShowcaseExitConfirmed(DialogFragment dialog) {
        // The exit-app showcase dialog was confirmed; showcase index 2 is the one
        // showExitAppShowcase disables.
        showcase.setCurrentShowcase(2);
    }

    @Override
    public void onShowcaseSwipeConfirmed(DialogFragment dialog) {
        // The swipe showcase dialog was confirmed; index 3 is the one showSwipeUpShowcase
        // disables.
        showcase.setCurrentShowcase(3);
    }

    @Override
    public void onDndAllowClicked() {
        // Notification policy access only exists from API 23, so older devices do nothing here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // Opens the system screen where the user grants Do Not Disturb access. The result
                // returns with ON_DO_NOT_DISTURB_CALLBACK_CODE and is only logged.
                startActivityForResult(new Intent("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS"),
                        ON_DO_NOT_DISTURB_CALLBACK_CODE);
            } catch (NoClassDefFoundError e) {
                // A device that cannot resolve the settings class gets a "not supported" toast
                // instead of crashing.
                Toast.makeText(this, getString(R.string.not_supported_device), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onRpsAllowClicked() {
        // Asks at runtime for the phone-state permission that the flat-only button requires from
        // API 31. The request code is 1.
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_PHONE_STATE"}, 1);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Bind to TimerService
        Intent intent = new Intent(this, TimerService.class);
        // BIND_AUTO_CREATE creates the service if it is not running. serviceBound only turns true
        // later, in onServiceConnected, which is what MainFragment's poller waits for.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        // Re-read on every start so that changes made in SettingsActivity apply when the user
        // comes back.
        loadPreferences();
    }

    @Override
    protected void onStop() {
        AppLog.log(TAG, "onStop");

        // Unbind from the service
        if (serviceBound) {
            // A running timer has its service promoted to a started, foreground service before
            // unbinding. Otherwise, once this last client unbinds, a bound-only service would be
            // destroyed together with the timer.
            if (timerService.isTimerRunning()) {
                startTimerService();
            }
            unbindService(serviceConnection);
            // Reset by hand because unbindService does not call onServiceDisconnected.
            serviceBound = false;
        }
        super.onStop();
    }



    private static void onMobileAdsInitialized(InitializationStatus result) {
    }

    private void loadPreferences() {

        String hapticFeedbackStr;
        // Stored as a string preference (list-style values), so it is parsed into the int codes
        // that performHapticFeedback switches on. The default "0" means system haptics.
        hapticFeedbackStr = preferences.getString("pref_hapticFeedback","0");
        hapticFeedback = Integer.valueOf(hapticFeedbackStr);
        // Read by MainFragment.scheduleFinishActivity, which also requires a pro licence.
        autoClose = preferences.getBoolean("pref_auto_close", false);
    }

    /**
     * Pairs startService with a foreground notification so the timer keeps running while no
     * activity is bound; called from onStop.
     */
    private void startTimerService() {
        Intent intent = new Intent(this, TimerService.class);
        startService(intent);
        timerService.startForegroundNotification();

    }

    /**
     * Reverses startTimerService. From then on the activity's binding alone keeps the service
     * alive and the notification goes away while the UI is visible.
     */
    private void stopTimerService() {
        Intent intent = new Intent(this, TimerService.class);
        stopService(intent);
        timerService.stopForegroundNotification();
    }

    /**
     * Links the binding to the two fields the fragment relies on: timerService and serviceBound.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            TimerService.LocalBinder mTimerBinder = (TimerService.LocalBinder) binder;
            // The cast works only for an in-process service that returns TimerService.LocalBinder
            // from onBind.
            timerService = mTimerBinder.getService();
            serviceBound = true;

            // On every connection the started/foreground state left by an earlier onStop is
            // dropped, since the screen is visible again.
            stopTimerService();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            AppLog.log(TAG, "onServiceDisconnected");
            // Called when the service process dies unexpectedly, not on a normal unbind.
            serviceBound = false;
        }
    };





    /* Licence */

    @Override
    public void onPurchasesUpdated(BillingResult responseCode, List<Purchase> list) {
        // Only logs; the licence is settled through onSetupFinished and onPurchasesQueried.
        AppLog.log(TAG, "PurchaseHelper - onPurchasesUpdated: " + responseCode.getDebugMessage());

    }

    @Override
    public void onSetupFinished(BillingResult responseCode) {
        AppLog.log(TAG, "onBillingSetupFinished - responseCode: " + responseCode.getResponseCode());

        // Response code 0 is the billing library's OK code. Only then are in-app purchases
        // queried; the result comes back through onPurchasesQueried.
        if (responseCode.getResponseCode() == 0) {
            // Billing API ready, query for purchases
            billingManager.queryPurchases("inapp");
        } else {
            AppLog.log(TAG, "onBillingSetupFinished - failed, debugMessage: " + responseCode.getDebugMessage());
            // Billing API error
            applyLicence(getPrefs().getLicenceType(), false);
        }
    }

    @Override
    public void onPurchasesQueried(BillingResult responseCode, List<Purchase> purchasesList) {
        AppLog.log(TAG, "onQueryPurchasesResponse - responseCode: " + responseCode.getResponseCode());

        // Any non-zero code goes to the else branch, which keeps the previously stored licence
        // instead of falling back to free.
        if (responseCode.getResponseCode() == 0) {
            // Pro is granted only when a "pro_licence" purchase exists and passes isSignatureValid.
            // A missing purchase gives free; a failed check gives free plus a toast.
            Purchase proLicenceList = billingManager.findPurchase(purchasesList, "pro_licence");
            if (proLicenceList != null) {
                // Process the result

                boolean verified = billingManager.isSignatureValid(proLicenceList);

                if (verified) {
                    setLicenceType(LICENCE_TYPE_PRO);
                } else {
                    setLicenceType(LICENCE_TYPE_FREE);
                    Toast.makeText(this, "License Validation Error!", Toast.LENGTH_SHORT).show();
                }
            } else {
                setLicenceType(LICENCE_TYPE_FREE);
            }

            // Every returned purchase is handed to acknowledgePurchaseIfNeeded regardless of which one set the
            // licence.
            for (Purchase purchase : purchasesList) {
                billingManager.acknowledgePurchaseIfNeeded(purchase);
            }
        } else {
            AppLog.log(TAG, "onQueryPurchasesResponse - failed, debugMessage: " + responseCode.getDebugMessage());
            // Handle any error responses.
            applyLicence(getPrefs().getLicenceType(), false);
        }

    }

    @Override
    public void onSkuDetailsResponse(BillingResult responseCode, List<SkuDetails> skuDetailsList) {
        // SKU details are only logged here.
        AppLog.log(TAG, "onSkuDetailsResponse - responseCode: " + responseCode.getResponseCode());
    }



    /**
     * Licence from a fresh billing result: applies it and also stores it as the fallback for later
     * failures.
     */
    private void setLicenceType(int newLicenceType) {
        applyLicence(newLicenceType, true);
    }

    /**
     * Single place where the licence takes effect. It marks the licence as checked, optionally
     * stores it, then adjusts the ad fragment and the upgrade menu item. Fragment transactions use
     * commitAllowingStateLoss because billing callbacks can arrive after onSaveInstanceState.
     */
    private void applyLicence(final int newLicenceType, boolean savePref) {
        licenceType = newLicenceType;
        licenceChecked = true;

        if (savePref) getPrefs().setLicenceType(newLicenceType);

        AppLog.log(TAG, "licence type: " + licenceTypeName(newLicenceType));

        // Pro: the ad fragment is removed if present, and the upgrade item in MainFragment's
        // toolbar is hidden.
        if (licenceType == LICENCE_TYPE_PRO) {
            // remove AdFragment

            if (fragmentManager.findFragmentById(R.id.adFragment) != null) {
                AppLog.log(TAG, "Remove Ad Fragment");

                fragmentManager.beginTransaction()
                        .remove(Objects.requireNonNull(fragmentManager.findFragmentById(R.id.adFragment)))
                        .commitAllowingStateLoss();
            }

            // The fragment may not exist yet, or may not have created its view;
            // MainFragment.onCreateView calls hideUpgradeMenuItem again for the second case.
            MainFragment mainFragment = (MainFragment) fragmentManager.findFragmentById(R.id.container);
            if (mainFragment != null) {
                mainFragment.hideUpgradeMenuItem();
            }
        } else {
            // When the stored purchase state says so, the activity relaunches itself. The code
            // below still runs on this instance afterwards.
            if (shouldRestartApp()) restartActivity();

            // Add AdFragment
            if (fragmentManager.findFragmentById(R.id.adFragment) == null) {
                AppLog.log(TAG, "Add Ad Fragment");

                fragmentManager.beginTransaction()
                        .add(R.id.adFragment, new AdFragment())
                        .commitAllowingStateLoss();
            }
        }
    }


    private void restartActivity() {
        // Resets the purchase state to 0 before relaunching, so the shouldRestartApp check returns
        // to that stored state on the next run.
        PurchaseStore.getInstance(getApplicationContext()).setPurchaseState(0);

        Intent mIntent = getIntent();
        finish();
        startActivity(mIntent);
    }



    /**
     * Holds the three button bars, the timer and until-time cards, and the start/stop button. It
     * keeps the UI state in fields, persists part of it through PrefsStore, and talks to
     * TimerService only through host.getBoundService(). It also receives the HMS picker callback
     * (onDialogHmsSet) and the time picker callback (onTimeSet).
     */
    public static class MainFragment extends Fragment implements
            TimePickerDialog.OnTimeSetListener, HmsPicker.HmsPickerListener
    {
        /**
         * 30 × 60 × 1000 = 1,800,000 ms, i.e. a 30-minute countdown when nothing was chosen
         * before.
         */
        private static final long DEFAULT_TIMER_MILLIS = 30 * 60 * 1000;
        /**
         * Zero is also the value onViewCreated treats as "no until-time", which is then replaced
         * by the current time.
         */
        private static final int DEFAULT_UNTIL_TIME_MINUTES = 0;

        /**
         * PrefsStore keys written in onDestroy and read in onCreateView, so these choices survive
         * a full restart of the app.
         */
        private static final String PREF_SILENT_MODE_BUTTONS_STATE = "silent_mode_buttons_state";
        private static final String PREF_FLAT_POSITION_MODE_STATE = "flat_position_mode_buttons_state";
        private static final String PREF_TIMER_MODE_BUTTONS_STATE = "timer_mode_buttons_state";
        private static final String PREF_TIMER_VALUE_SELECTED_MILLIS = "timer_value_last_selected_millis";

        /**
         * Left is vibrate and right is silent/DND; these values are also what the service returns
         * from getSilentButtonMode.
         */
        private static final int SILENT_BUTTON_MODE_LEFT = 0;
        private static final int SILENT_BUTTON_MODE_RIGHT = 1;

        private static final int FLAT_POSITION_MODE_ANY_POSITION = 0;
        private static final int FLAT_POSITION_MODE_FLAT_ONLY = 1;

        /**
         * Timer modes compared with TimerService.getTimerMode, so they must match the service's
         * numbering.
         */
        private static final int TIMER_MODE_TIMER_IN = 0;
        private static final int TIMER_MODE_UNTIL_TIME = 1;

        /**
         * Drives the start/stop icon, the showcase hints and which card is visible; see
         * updateDisplayState.
         */
        private static final int DISPLAY_STATE_INITIAL = 0;
        private static final int DISPLAY_STATE_TIMER_IN = 1;
        private static final int DISPLAY_STATE_UNTIL_TIME = 2;

        /**
         * Hint indexes, also passed to ShowcaseState as showcase ids 0 and 1.
         */
        private static final int SHOWCASE_INTERVAL_HINT = 0;
        private static final int SHOWCASE_START_TIMER_HINT = 1;

        /**
         * Values of host.getHapticFeedback(): 0 honours the system haptic setting and 1 forces
         * feedback.
         */
        private static final int HAPTIC_FEEDBACK_SYSTEM = 0;
        private static final int HAPTIC_FEEDBACK_STABLE = 1;

        private static final int SECONDS_IN_HOUR = 3600;
        private static final int SECONDS_IN_MINUTE = 60;
        private static final int MINUTES_IN_HOUR = 60;
        private static final long MILLIS_IN_SECOND = 1000;

        /**
         * Delay before auto-close in scheduleFinishActivity.
         */
        private static final long TIME_FINISH_ACTIVITY_MILLIS = 600;


        // variables - visual view holders
        private ImageButton vibrateButton;
        private SwitchButton silentButton;
        private TextView silentButtonsText;

        private ImageButton flatAlwaysButton;
        private ImageButton flatOnlyButton;
        private TextView flatPositionText;

        private ImageButton timerButton;
        private ImageButton clockButton;
        private TextView timerModeText;
        private RelativeLayout timerTextContainer;
        private RelativeLayout clockTextContainer;

        private Toolbar toolbar;

        private TimerHmsCustomView timerHmsView;
        private TimeCustomView untilTimeSettingView;
        private TimeCustomView untilTimeRunningView;
        private TextView runningTimerText;
        private CustomDigitalClock digitalClock;
        private View runningTimerHolder;
        private View runningUntilTimeHolder;

        private CardView stoppedCard;
        private CardView runningCard;
        private FloatingActionButton startStopButton;

        private RelativeLayout intervalHintLayout;
        private RelativeLayout startHintLayout;

        private Handler handler;
        private ProgressDialog progressDialog;

        /**
         * Last card cross-fade; it is ended before a new one starts so two fades never run on the
         * same cards at once.
         */
        private AnimatorSet cardAnimator;

        // variables - activity state
        private Context context;
        ActivityHost host;
        /**
         * Current vibrate/silent selection, kept in step with the buttons by
         * updateSilentModeButtons.
         */
        private int silentModeState = 0;
        /**
         * Right-button action code 1 to 4 derived from the preference; see
         * setSilentButtonRightActionFromPref.
         */
        private int silentButtonRightAction;
        private int flatPositionState = 0;
        private int timerModeState = 0;
        /**
         * One of the DISPLAY_STATE_ values, set only through updateDisplayState.
         */
        private int displayState = 0;
        /**
         * Value currently shown in the countdown views, either the chosen duration or the
         * remaining time from the service.
         */
        private long timerMillis;
        /**
         * Until-time as minutes after midnight, e.g. 22:30 is 1350.
         */
        private int untilTimeMinutes;
        /**
         * Last duration the user picked (not a service tick); it is persisted and restored
         * whenever the timer stops.
         */
        private long lastSelectedTimerMillis;
        /**
         * Set once the service reports that its position listener is not running; it blocks the
         * flat-only button.
         */
        private boolean flatPositionUnsupported = false;
        /**
         * Set by the showcase dialogs during onStartStopPressed so that auto-close is skipped
         * while a dialog is showing.
         */
        private boolean showcaseShown;

        private SharedPreferences preferences;




        @Override
        public void onAttach(Context context) {
            super.onAttach(context);

            // This makes sure that the container activity has implemented
            // the callback interface. If not, it throws an exception
            try {
                // Every host method used below comes from this cast, so the fragment can only live
                // in an activity implementing ActivityHost.
                host = (ActivityHost) context;
            } catch (ClassCastException e) {
                throw new ClassCastException(context.toString()
                        + " must implement ActivityInterface");
            }

            this.context = context;

            // Does nothing at this point because toolbar is still null; the call in onCreateView
            // is the one that takes effect.
            hideUpgradeMenuItem();
        }


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Uses the attached context stored in onAttach, so this must run after onAttach.
            preferences = PreferenceManager.getDefaultSharedPreferences(context);

            loadSilentButtonPreference();

            // Set a listener to track changes to preferences
            preferences.registerOnSharedPreferenceChangeListener(prefsChangeListener);

            handler = new Handler();
            // Created once per fragment instance; onStart shows it and cancelProgressBar hides it.
            progressDialog = createProgressDialog();
        }

        private ProgressDialog createProgressDialog() {
            // Reuses an existing dialog so repeated calls don't create a second one. It is
            // non-cancelable so the user cannot interact before the service binding is seen.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setCancelable(false);
                progressDialog.setMessage("Loading ...");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            }
            return progressDialog;
        }

        private void loadSilentButtonPreference() {
            AppLog.log(TAG, "getPhSettingsPreferences");

            // Default "1" is the plain right action. The string is parsed and normalised by
            // setSilentButtonRightActionFromPref.
            String silentButtonActionStr = preferences.getString("pref_silentButtonAction", "1");

            setSilentButtonRightActionFromPref(Integer.valueOf(silentButtonActionStr));
        }

        void hideUpgradeMenuItem() {

            // Hides the item only when the toolbar exists and the licence is pro; before the view
            // is created it does nothing.
            if (toolbar != null && host.isProLicence()) {
                toolbar.getMenu().findItem(R.id.action_upgrade).setVisible(false);
            }
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {

            // Persisted choices are loaded first; a saved instance state from a configuration
            // change then overrides them.
            silentModeState = host.getPrefs().getInt(PREF_SILENT_MODE_BUTTONS_STATE, SILENT_BUTTON_MODE_LEFT);

            flatPositionState = host.getPrefs().getInt(PREF_FLAT_POSITION_MODE_STATE, FLAT_POSITION_MODE_ANY_POSITION);

            timerModeState = host.getPrefs().getInt(PREF_TIMER_MODE_BUTTONS_STATE, TIMER_MODE_TIMER_IN);

            lastSelectedTimerMillis = host.getPrefs().getLong(PREF_TIMER_VALUE_SELECTED_MILLIS, DEFAULT_TIMER_MILLIS);

            // Only the bundle restores displayState, timerMillis and untilTimeMinutes; after a
            // cold start they stay 0 and onViewCreated fills in defaults.
            if (savedInstanceState != null) {
                silentModeState= savedInstanceState.getInt("mSilentModeButtonsState", silentModeState);
                flatPositionState = savedInstanceState.getInt("mFlatPositionModeButtonsState", flatPositionState);
                timerModeState= savedInstanceState.getInt("mTimerModeButtonsState", timerModeState);
                displayState = savedInstanceState.getInt("mDisplayState", displayState);
                timerMillis = savedInstanceState.getLong("mTimerDisplayValueMillis", DEFAULT_TIMER_MILLIS);
                untilTimeMinutes = savedInstanceState.getInt("mUntilTimeDisplayValueMinutes", DEFAULT_UNTIL_TIME_MINUTES);
                lastSelectedTimerMillis = savedInstanceState.getLong("mTimerValueLastSelectedMillis", DEFAULT_TIMER_MILLIS);
            }

            // A stored silent/DND choice is dropped back to vibrate if DND access was revoked
            // since it was saved.
            if (silentModeState == SILENT_BUTTON_MODE_RIGHT) {
                // If user restricted access in the meantime
                if (!isDndAccessGranted()) silentModeState = SILENT_BUTTON_MODE_LEFT;
            }

            View rootView = inflater.inflate(R.layout.fragment_main, container, false);

            toolbar = rootView.findViewById(R.id.toolbar);
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    // Every item returns true, and the trailing return also marks unknown items as
                    // handled.
                    switch (item.getItemId()) {
                        case R.id.action_about:
                            host.startActivity(new Intent(getActivity(), AboutActivity.class));
                            return true;

                        case R.id.action_rate:
                            // Rate My App Clicked
                            try {
                                // Tries the store app's URI first and, if no activity handles it,
                                // opens the web listing.
                                startActivity(new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=com.bratera.silentmodetimer")));
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id=com.bratera.silentmodetimer")));
                            }
                            return true;

                        case R.id.action_settings:

                            // SettingsActivity receives the current licence as the proVersion
                            // extra.
                            Intent intent = new Intent(getActivity(), SettingsActivity.class);

                            Bundle b = new Bundle();
                            b.putBoolean("proVersion", host.isProLicence());
                            intent.putExtras(b);

                            startActivity(intent);
                            return true;

                        case R.id.action_themes:

                            intent = new Intent(getActivity(), ThemesActivity.class);
                            // Launched through host so that the result reaches
                            // MainActivity.onActivityResult, which restarts on a theme change.
                            host.startActivityForResult(intent, THEME_ACTIVITY_RESULT_CODE);
                            return true;

                        case R.id.action_troubleshooting:
                            host.startActivity(new Intent(getActivity(), TroubleshootingActivity.class));
                            return true;

                        case R.id.action_upgrade:
                            // Upgrade Menu Clicked
                            host.startActivityForResult(new Intent(getActivity(), UpgradeActivity.class),
                                    UPGRADE_ACTIVITY_RESULT_CODE);
                            return true;
                    }

                    return true;
                }
            });

            toolbar.inflateMenu(R.menu.main);
            // A licence applied before the view existed hides the upgrade item now.
            hideUpgradeMenuItem();

            // Set up the button bars

            setupSilentButtons(rootView);
            setupFlatPositionButtons(rootView);
            setupTimerButtons(rootView);

            // All of these views are looked up before setupShowcaseHints and before the listeners
            // below, which use them.
            timerHmsView = rootView.findViewById(R.id.timer_select_text_hms);
            untilTimeSettingView = rootView.findViewById(R.id.tv_time_card_setting_until_time_text);
            untilTimeRunningView = rootView.findViewById(R.id.tv_time_card_running_until_time_text);
            runningTimerText = rootView.findViewById(R.id.tv_time_card_running_timer_text);
            digitalClock = rootView.findViewById(R.id.clock_digital);
            stoppedCard = rootView.findViewById(R.id.layout_time_card_stopped);
            runningCard = rootView.findViewById(R.id.layout_time_card_running);
            startStopButton = rootView.findViewById(R.id.fab_start_stop);
            runningTimerHolder = rootView.findViewById(R.id.rl_time_card_running_timer_holder);
            runningUntilTimeHolder = rootView.findViewById(R.id.rl_time_card_running_until_time_holder);

            setupShowcaseHints(rootView);

            // Built once per view, anchored to the countdown view. Predefined durations set the
            // timer directly, and the custom entry opens the HMS picker.
            final PopupSelectList timerPopup = new PopupSelectList (
                    timerHmsView, (new PopupSelectListBuilder(getActivity()).getAdapter()) ) {

                @Override
                protected void onDismissed() {
                    // The start-timer hint is shown again after the picker closes.
                    setShowcaseHintVisibility(SHOWCASE_START_TIMER_HINT, true);
                }

                @Override
                protected void onSelectChosen() {

                    // setTarget makes the picker report back to onDialogHmsSet on this fragment.
                    // Theme type 0 selects the dark picker style, any other value the light one.
                    new HmsPickerBuilder()
                            .setTarget(MainFragment.this)
                            .setFragmentManager(getParentFragmentManager())
                            .setStyleResId(LicenceUtils.getThemeType(host.getThemeId()) == 0
                                    ? R.style.MaterialDarkPickerTheme
                                    : R.style.MaterialLightPickerTheme)
                            .show();
                }

                @Override
                protected void onItemChosen(Object option) {
                    // Predefined items convert to seconds; e.g. a 45-minute item gives 2700 s and
                    // 2,700,000 ms. Passing true also records the value as last selected.
                    int selectedValue = ((PopupSelectListBuilder.PredefinedItem) option).toSeconds();

                    AppLog.log("PopupSelectList", "onPredefinedItemClicked: selectedValue: " + selectedValue);

                    updateTimerDisplay(selectedValue * MILLIS_IN_SECOND, true);
                }
            };

            timerHmsView.setOnClickListener( new View.OnClickListener() {
                public void onClick(View arg0) {
                    timerPopup.show();

                    // Opening the picker counts as having seen the interval hint, so that hint is
                    // marked current and hidden.
                    host.getShowcase().setCurrentShowcase(SHOWCASE_INTERVAL_HINT);
                    setShowcaseHintVisibility(SHOWCASE_INTERVAL_HINT, false);
                }
            });


            untilTimeSettingView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {

                    // Unlike the timer popup, this one is rebuilt on each click, so its adapter
                    // content is created anew every time it opens.
                    PopupSelectList untilTimePopup = new PopupSelectList(
                            untilTimeSettingView, (new TimeSelectPopup(context).getAdapter()) ) {

                        @Override
                        protected void onDismissed() {
                            setShowcaseHintVisibility(SHOWCASE_START_TIMER_HINT, true);
                        }

                        @Override
                        protected void onSelectChosen() {

                            // Pre-fills the picker with the current until-time; e.g. 1350 minutes
                            // gives 22 and 30. The % 24 keeps the hour in range for values of a
                            // day or more.
                            TimePickerFragment dialog = TimePickerFragment.newInstance(
                                    R.id.container, untilTimeMinutes / MINUTES_IN_HOUR % 24, untilTimeMinutes % MINUTES_IN_HOUR);

                            dialog.show(host.getSupportFragmentManager(), "timePicker");
                        }

                        @Override
                        protected void onItemChosen(Object option) {
                            // Predefined entries give minutes after midnight, which update both
                            // until-time views.
                            int selectedValue = ((TimeSelectPopup.TimeItem) option).getMinutes();

                            updateUntilTimeDisplayValue(selectedValue);
                        }
                    };

                    untilTimePopup.show();

                    host.getShowcase().setCurrentShowcase(SHOWCASE_INTERVAL_HINT);
                    setShowcaseHintVisibility(SHOWCASE_INTERVAL_HINT, false);
                }
            });


            startStopButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {

                    // Without DND access the timer is not started and, from API 23, the user is
                    // asked to grant it. The answer comes back via onDndAllowClicked in the
                    // activity.
                    if (!isDndAccessGranted()) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                            AskDndPrivilegeFragment dialog = new AskDndPrivilegeFragment();
                            dialog.show(host.getSupportFragmentManager(), "ask_dnd_privilege");
                        }
                    } else {
                        onStartStopPressed();
                    }

                }
            });

            /* Set up + and - buttons */
            setupPlusMinusButtons(rootView);

            return rootView;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // A non-positive value means nothing was restored, so the last picked duration is
            // shown instead.
            if (timerMillis <= 0) {
                refreshTimerDisplay();
            } else {
                updateTimerDisplay(timerMillis, false);
            }

            // Zero or less shows the current time of day. A restored value of exactly 0 (midnight)
            // also takes this path.
            if (untilTimeMinutes <= 0) {
                resetUntilTimeDisplay();
            } else {
                updateUntilTimeDisplayValue(untilTimeMinutes);
            }

            // Applied without animation so a restored running state appears at once; the
            // bound-service poll may correct it later.
            updateDisplayState(displayState, false);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
        }



        @Override
        public void onPause() {
            super.onPause();

            // Pairs with onResume. The catch covers a pause that comes without a matching
            // registration.
            try {
                host.unregisterReceiver(updateReceiver);
            } catch (IllegalArgumentException e) {
                // The receiver was not registered
            }
        }


        @Override
        public void onResume() {
            super.onResume();

            // Register the receiver for timer updates
            host.registerReceiver(updateReceiver, new IntentFilter("com.bratera.silentmodetimer.timer_time_to_finish"));
        }



        @Override
        public void onDestroy() {

            // Save the current silentMode settings to the saved prefs
            host.getPrefs().putInt(PREF_SILENT_MODE_BUTTONS_STATE, silentModeState);
            host.getPrefs().putInt(PREF_FLAT_POSITION_MODE_STATE, flatPositionState);
            host.getPrefs().putInt(PREF_TIMER_MODE_BUTTONS_STATE, timerModeState);
            host.getPrefs().putLong(PREF_TIMER_VALUE_SELECTED_MILLIS, lastSelectedTimerMillis);

            AppLog.log(TAG, "onDestroy - savePrefsSilentModeButtonsState: " + silentModeState);

            // Registered in onCreate
            preferences.unregisterOnSharedPreferenceChangeListener(prefsChangeListener);

            super.onDestroy();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Bundle keys must match those read in onCreateView.
            outState.putInt("mSilentModeButtonsState", silentModeState);
            outState.putInt("mFlatPositionModeButtonsState", flatPositionState);
            outState.putInt("mTimerModeButtonsState", timerModeState);
            outState.putInt("mDisplayState", displayState);
            outState.putLong("mTimerDisplayValueMillis", timerMillis);
            outState.putInt("mUntilTimeDisplayValueMinutes", untilTimeMinutes);
            outState.putLong("mTimerValueLastSelectedMillis", lastSelectedTimerMillis);
        }



        @Override
        public void onStart() {
            // The progress dialog stays up until serviceBoundChecker sees the binding; the first
            // check runs immediately rather than after a delay.
            progressDialog.show();
            serviceBoundChecker.run();

            super.onStart();
        }

        @Override
        public void onStop() {
            super.onStop();
            // Stops a pending poll so it cannot run against a stopped fragment, and hides the
            // progress dialog.
            stopServiceBoundChecker();
            cancelProgressBar();
        }

        /**
         * Checks whether the activity is bound to TimerService.
         * If it is, updates the UI from the service state. Otherwise checks again after 10 ms.
         */
        Runnable serviceBoundChecker = new Runnable() {
            @Override
            public void run() {

                // Once bound, the service is the source of truth for a running timer, so any
                // button state that differs is replaced by the service's.
                if (host.isServiceBound()) { // We're bound to the TimerService

                    AppLog.log(TAG, "mServiceBoundChecker - bound :)");

                    if (host.getBoundService().isTimerRunning()) { // Timer service running

                        int silentModeStateFromService = host.getBoundService().getSilentButtonMode();
                        int flatPositionStateFromService = host.getBoundService().getFlatPositionMode();
                        int timerModeStateFromService = host.getBoundService().getTimerMode();

                        if (silentModeStateFromService != silentModeState) {
                            updateSilentModeButtons(silentModeStateFromService);
                        }
                        if (flatPositionStateFromService != flatPositionState) {
                            updateFlatPositionState(flatPositionStateFromService);
                        }
                        if (timerModeStateFromService != timerModeState) {
                            updateTimerModeButtons(timerModeStateFromService);
                        }
                    }

                    // A service without a running position listener cannot support flat-only mode,
                    // so that button is greyed out and the mode forced to any position; the button
                    // is then blocked by flatPositionUnsupported.
                    if (!host.getBoundService().isPositionListenerRunning()) {
                        flatPositionUnsupported = true;

                        flatOnlyButton.setImageDrawable(
                                ContextCompat.getDrawable(context, R.drawable.ic_device_flat_32grey));

                        updateFlatPositionState(FLAT_POSITION_MODE_ANY_POSITION);
                    }

                    // update display state
                    int newDisplayState = getDisplayStateFromService();
                    AppLog.log(TAG, "calculated display state (from service state): " + newDisplayState);

                    updateDisplayState(newDisplayState, false);

                    // A stopped timer shows the last picked duration and the current time, not
                    // stale values from before.
                    if (newDisplayState == DISPLAY_STATE_INITIAL) { // Timer stopped
                        refreshTimerDisplay();
                        resetUntilTimeDisplay();
                    }
                    cancelProgressBar();

                } else { // Otherwise check again after 10 ms

                    AppLog.log(TAG, "mServiceBoundChecker - postDelayed new");

                    // Re-posts itself on the fragment's handler; the chain ends when the binding
                    // appears or stopServiceBoundChecker removes it.
                    handler.postDelayed(serviceBoundChecker, 10L);
                }
            }
        };



        @Override
        public void onDialogHmsSet(int reference, int hours, int minutes) {
            // Seconds from the picker are not passed in, so only hours and minutes count.
            int newTimerSeconds = hours * SECONDS_IN_HOUR + minutes * SECONDS_IN_MINUTE;
            AppLog.log(TAG, "onDialogHmsSet: " + newTimerSeconds);

            // e.g. 1 h 15 min gives 3600 + 900 = 4500 s, i.e. 4,500,000 ms, also stored as the
            // last picked duration.
            updateTimerDisplay(newTimerSeconds * MILLIS_IN_SECOND, true);
        }


        private int getSilentButtonRightAction() {
            return silentButtonRightAction;
        }

        /**
         * From API 23 the preference values 2, 3 and 4 are kept and anything else becomes 1; below
         * API 23 the action is always 1.
         */
        private void setSilentButtonRightActionFromPref(int silentButtonRightActionPref) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int silentButtonRightAction;
                switch (silentButtonRightActionPref) {
                    case 2:
                        silentButtonRightAction = 2;
                        break;
                    case 3:
                        silentButtonRightAction = 3;
                        break;
                    case 4:
                        silentButtonRightAction = 4;
                        break;
                    default:
                        silentButtonRightAction = 1;
                }
                this.silentButtonRightAction = silentButtonRightAction;
            } else this.silentButtonRightAction = 1;
        }

        /**
         * Fires for the timer broadcast registered in onResume and passes the intent to updateUI
         * on the main thread.
         */
        private BroadcastReceiver updateReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                AppLog.log(TAG, "BroadcastReceiver - onReceive - updateUI");

                updateUI(intent);
            }
        };



        /**
         * Updates the buttons first, then stores the mode in the service and applies the ringer
         * mode at once, so the change also takes effect during a running timer.
         */
        private void onSilentModeSelected(int silentModeButtonsState) {
            // Set the appropriate icons/button states
            updateSilentModeButtons(silentModeButtonsState);

            host.getBoundService().setRunningStateSilentMode(silentModeButtonsState);
            host.getBoundService().applyRunningRingerMode();
        }


        private void setSilentButtonMode(int buttonsState) {

            AppLog.log(TAG, "setSilentModeButtonsState - mSilentModeButtonsState: " + silentModeState);

            String text;

            // Values other than left and right leave the buttons and text unchanged.
            switch (buttonsState) {

                case SILENT_BUTTON_MODE_LEFT:
                    AppLog.log(TAG, "setSilentModeButtonsState - SILENT_BUTTON_MODE__LEFT");

                    silentButton.setSelected(false);
                    vibrateButton.setSelected(true);

                    // Vibrate mode always uses description 0, while silent mode uses the
                    // configured right action's description.
                    text = SilentModeTexts.getDescription(context, 0);

                    silentButtonsText.setText(text);
                    break;

                case SILENT_BUTTON_MODE_RIGHT:
                    silentButton.setSelected(true);
                    vibrateButton.setSelected(false);

                    AppLog.log(TAG, "setSilentModeButtonsState - getSilentButtonRightAction " + getSilentButtonRightAction());

                    text = SilentModeTexts.getDescription(context,
                            getSilentButtonRightAction());
                    silentButtonsText.setText(text);
                    break;
            }
        }

        /**
         * Updates the field even for unknown values, but only the two known modes change the icons
         * and text.
         */
        private void updateFlatPositionState(int newFlatPositionState) {
            // update the state variable
            flatPositionState = newFlatPositionState;
            // update UI icons
            switch (newFlatPositionState) {
                case FLAT_POSITION_MODE_ANY_POSITION:
                    flatAlwaysButton.setSelected(true);
                    flatOnlyButton.setSelected(false);

                    flatPositionText.setText(R.string.position_mode_description__any_position);
                    break;

                case FLAT_POSITION_MODE_FLAT_ONLY:
                    flatAlwaysButton.setSelected(false);
                    flatOnlyButton.setSelected(true);

                    flatPositionText.setText(R.string.position_mode_description__flat_only);
                    break;
            }
        }


        /**
         * Toggles the timer and then redraws from what the service reports rather than what was
         * requested, so a start the service refuses leaves the screen stopped.
         */
        private void onStartStopPressed() {
            int newDisplayState;

            // Starting: the settings are sent, the start hint is marked as seen, and auto-close is
            // scheduled only if no showcase dialog was opened.
            if (displayState == DISPLAY_STATE_INITIAL) { // Timer stopped, start it
                sendTimerSettingsToService();

                host.getShowcase().setCurrentShowcase(SHOWCASE_START_TIMER_HINT);

                // Reset before showShowcaseIfNeeded because the show methods only ever set it to
                // true.
                showcaseShown = false;

                // If a showcase dialog is shown, don't finish the activity
                showShowcaseIfNeeded();

                if (!showcaseShown) scheduleFinishActivity();

            } else {
                stopTimerService();
            }

            // Update to the new timer status
            if (host.getBoundService().isTimerRunning()) {
                switch (host.getBoundService().getTimerMode()) {
                    case TIMER_MODE_UNTIL_TIME:
                        newDisplayState = DISPLAY_STATE_UNTIL_TIME;
                        break;
                    case TIMER_MODE_TIMER_IN:
                        newDisplayState = DISPLAY_STATE_TIMER_IN;
                        break;
                    default:
                        // A running timer in an unknown mode returns without touching the display.
                        return;
                }
            } else newDisplayState = DISPLAY_STATE_INITIAL;

            updateDisplayState(newDisplayState, true);
        }

        private void setupSilentButtons(View rootView) {
            vibrateButton = rootView.findViewById(R.id.b_vibrate);
            silentButton = rootView.findViewById(R.id.b_silent);
            silentButtonsText = rootView.findViewById(R.id.silent_buttons_text);

            // From API 23 the silent button stands for Do Not Disturb; earlier versions show the
            // priority-only icon and description.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                silentButton.setIconDrawableWithStateList(ContextCompat.getDrawable(context,
                        R.drawable.ic_notification_do_not_disturb_32white));

                silentButton.setContentDescription(getResources().getString(R.string.silent_mode_description__dnd));

            } else {
                silentButton.setIconDrawableWithStateList(ContextCompat.getDrawable(context,
                        R.drawable.ic_toggle_star_32white));

                silentButton.setContentDescription(getResources().getString(R.string.silent_mode_description__priority_only));
            }


            View.OnClickListener silentOnClickListener = new View.OnClickListener() {
                public void onClick(View choice) {
                    switch (choice.getId()) {

                        case R.id.b_vibrate:

                            // Haptic feedback fires only when the choice changes, but the mode is
                            // always sent to the service again.
                            if (!isSilentMode(SILENT_BUTTON_MODE_LEFT)) {
                                performHapticFeedback(choice);
                            }
                            onSilentModeSelected(SILENT_BUTTON_MODE_LEFT);

                            break;
                        case R.id.b_silent:
                            if (!isSilentMode(SILENT_BUTTON_MODE_RIGHT)) {
                                performHapticFeedback(choice);
                            }
                            onSilentModeSelected(SILENT_BUTTON_MODE_RIGHT);

                            break;
                    }

                }
            };


            vibrateButton.setOnClickListener(silentOnClickListener);
            silentButton.setOnClickListener(silentOnClickListener);


            // Draws the restored state before any click happens.
            updateSilentModeButtons(silentModeState);

        }

        private void setupFlatPositionButtons(View rootView) {
            flatAlwaysButton = rootView.findViewById(R.id.b_flat_position_mode_always);
            flatOnlyButton = rootView.findViewById(R.id.b_flat_position_mode_flat_only);
            flatPositionText = rootView.findViewById(R.id.flat_position_mode_buttons_text);

            // Each click updates the field, tells the service the new mode, and then reapplies the
            // ringer mode after the switch.
            View.OnClickListener mOnClickListener = new View.OnClickListener() {

                public void onClick(View choice) {

                    switch (choice.getId()) {

                        case R.id.b_flat_position_mode_always:
                            if (!isFlatPositionMode(FLAT_POSITION_MODE_ANY_POSITION)) {
                                performHapticFeedback(choice);
                            }
                            updateFlatPositionState(FLAT_POSITION_MODE_ANY_POSITION);
                            host.getBoundService().setRunningStateFlatPositionMode(flatPositionState);
                            break;

                        case R.id.b_flat_position_mode_flat_only:
                            // The toast path breaks out of the switch, so the ringer mode is still
                            // reapplied with the unchanged mode.
                            if (flatPositionUnsupported) {
                                Toast.makeText(context,
                                        context.getString(R.string.not_supported_device),
                                        Toast.LENGTH_LONG).show();
                                break;
                            }

                            // From API 31 flat-only needs the phone-state permission. Without it a
                            // dialog asks for it and the click returns early, skipping the ringer
                            // update below.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                                    ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)
                                            != PackageManager.PERMISSION_GRANTED) {

                                AskRpsPrivilegeFragment dialog = new AskRpsPrivilegeFragment();
                                dialog.show(host.getSupportFragmentManager(), "ask_rps_privilege");
                                return;
                            }

                            if (!isFlatPositionMode(FLAT_POSITION_MODE_FLAT_ONLY)) {
                                performHapticFeedback(choice);
                            }

                            updateFlatPositionState(FLAT_POSITION_MODE_FLAT_ONLY);
                            host.getBoundService().setRunningStateFlatPositionMode(flatPositionState);
                            break;
                    }
                    host.getBoundService().applyRunningRingerMode();
                }
            };

            flatAlwaysButton.setOnClickListener(mOnClickListener);
            flatOnlyButton.setOnClickListener(mOnClickListener);

            // Draws the restored state; the service poll may still override it while a timer is
            // running.
            updateFlatPositionState(flatPositionState);

        }

        private void setupTimerButtons(View rootView) {
            timerButton = rootView.findViewById(R.id.b_timer);
            clockButton = rootView.findViewById(R.id.b_clock);
            timerModeText = rootView.findViewById(R.id.time_buttons_text);
            timerTextContainer = rootView.findViewById(R.id.rl_timer_text_container);
            clockTextContainer = rootView.findViewById(R.id.rl_clock_text_container);

            // Timer-mode clicks only change the local UI; the mode reaches the service when the
            // timer starts via sendTimerSettingsToService.
            View.OnClickListener mOnClickListener = new View.OnClickListener() {

                public void onClick(View choice) {

                    switch (choice.getId()) {

                        case R.id.b_timer:
                            if (!isTimerMode(TIMER_MODE_TIMER_IN)) {
                                performHapticFeedback(choice);
                            }
                            updateTimerModeButtons(TIMER_MODE_TIMER_IN);
                            break;

                        case R.id.b_clock:
                            if (!isTimerMode(TIMER_MODE_UNTIL_TIME)) {
                                performHapticFeedback(choice);
                            }
                            updateTimerModeButtons(TIMER_MODE_UNTIL_TIME);
                            break;
                    }
                }
            };

            timerButton.setOnClickListener(mOnClickListener);
            clockButton.setOnClickListener(mOnClickListener);

            updateTimerModeButtons(timerModeState);
        }




        private void setupPlusMinusButton(View rootView, int buttonId, final View.OnClickListener clickListener) {
            TextView b = rootView.findViewById(buttonId);

            // Enlarges each small text button's touch area by 15 within its parent view.
            ViewHelper.expandTouchArea(b, (View) b.getParent(), 15);
            b.setOnClickListener(clickListener);
        }

        private void setupPlusMinusButtons(View rootView) {
            // One listener serves all four buttons, telling them apart by id; feedback fires on
            // every press, even when changeTimerBy ignores it.
            View.OnClickListener mOnClickListener = new View.OnClickListener() {

                public void onClick(View choice) {

                    performHapticFeedback(choice);

                    switch (choice.getId()) {

                        case R.id.plus1:
                            changeTimerBy(1);
                            break;
                        case R.id.plus5:
                            changeTimerBy(5);
                            break;
                        case R.id.minus1:
                            changeTimerBy(-1);
                            break;
                        case R.id.minus5:
                            changeTimerBy(-5);
                            break;
                    }
                }
            };

            setupPlusMinusButton(rootView, R.id.minus1, mOnClickListener);
            setupPlusMinusButton(rootView, R.id.minus5, mOnClickListener);
            setupPlusMinusButton(rootView, R.id.plus1, mOnClickListener);
            setupPlusMinusButton(rootView, R.id.plus5, mOnClickListener);
        }



        /**
         * Mode 1 adds FLAG_IGNORE_GLOBAL_SETTING so feedback happens even when system haptics are
         * off; any other value gives no feedback.
         */
        private void performHapticFeedback(View choice) {
            switch (host.getHapticFeedback()) {
                case HAPTIC_FEEDBACK_SYSTEM:
                    choice.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    break;
                case HAPTIC_FEEDBACK_STABLE:
                    choice.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                            HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                    break;
            }
        }

        private boolean isFlatPositionMode(int flatPositionMode) {

            return flatPositionState == flatPositionMode;
        }

        private boolean isTimerMode(int timerMode) {
            return timerModeState == timerMode;
        }


        private boolean isSilentMode(int silentModeMode) {
            return silentModeState == silentModeMode;
        }

        private boolean isVisible(View view) {
            return view.getVisibility() == View.VISIBLE;
        }


        /**
         * The showcase is disabled before the dialog opens, so it is shown once even if the dialog
         * is dismissed some other way.
         */
        private void showExitAppShowcase() {

            showcaseShown = true;

            // disable showcase - we won't show it again
            host.getShowcase().disableShowcase(2);

            ShowcaseExitAppDialog dialog = new ShowcaseExitAppDialog();
            dialog.show(host.getSupportFragmentManager(), "showcase_exit_app");
        }

        /**
         * Same pattern as showExitAppShowcase, for showcase 3.
         */
        private void showSwipeUpShowcase() {

            showcaseShown = true;

            // disable showcase - we won't show it again
            host.getShowcase().disableShowcase(3);

            ShowcaseSwipeDialog dialog = new ShowcaseSwipeDialog();
            dialog.show(host.getSupportFragmentManager(), "showcase_swipe_up");
        }


        /**
         * At most one dialog per start: index 2 takes precedence, and 3 comes only after 2 is
         * disabled.
         */
        private void showShowcaseIfNeeded() {
            if (host.getShowcase().isShowcaseEnabled(2)) {
                showExitAppShowcase();
            } else if (host.getShowcase().isShowcaseEnabled(3)) {
                showSwipeUpShowcase();
            }
        }

        /**
         * Keeps the field and the button visuals together; every mode change goes through here.
         */
        private void updateSilentModeButtons( int newSilentModeButtonsState) {

            silentModeState = newSilentModeButtonsState;

            setSilentButtonMode(newSilentModeButtonsState);

        }

        /**
         * Switching containers with INVISIBLE rather than GONE keeps both occupying their space,
         * so the layout does not shift when the mode changes.
         */
        private void updateTimerModeButtons(int newTimerModeButtonsState) {

            timerModeState = newTimerModeButtonsState;

            switch (timerModeState) {

                case TIMER_MODE_TIMER_IN:
                    timerButton.setSelected(true);
                    clockButton.setSelected(false);

                    timerModeText.setText(R.string.timer_mode_description__timer);

                    timerTextContainer.setVisibility(View.VISIBLE);
                    clockTextContainer.setVisibility(View.INVISIBLE);
                    break;

                case TIMER_MODE_UNTIL_TIME:
                    timerButton.setSelected(false);
                    clockButton.setSelected(true);

                    timerModeText.setText(R.string.timer_mode_description__clock);

                    timerTextContainer.setVisibility(View.INVISIBLE);
                    clockTextContainer.setVisibility(View.VISIBLE);

                    break;
            }

        }


        private void changeTimerBy(final int minutes) {

            // Adjusting only makes sense on a running timer; on the stopped screen the plus/minus
            // presses have no effect.
            if (host.getBoundService().isTimerRunning() && displayState != DISPLAY_STATE_INITIAL) {
                host.getBoundService().addMinutes(minutes);
            }
        }

        /**
         * Display state is set first because updateTimeCardVisibility reads the field. Hints are
         * offered only on the stopped screen and only where the showcase is still enabled.
         */
        void updateDisplayState(int newDisplayState, boolean animate) {
            displayState = newDisplayState;
            switch (newDisplayState) {

                case DISPLAY_STATE_INITIAL:
                    startStopButton.setImageResource(R.drawable.ic_av_play_white_24);

                    startStopButton.setContentDescription(getResources().getString(R.string.fab_button_content_description__start));

                    setShowcaseHintVisibility(SHOWCASE_INTERVAL_HINT, true);
                    setShowcaseHintVisibility(SHOWCASE_START_TIMER_HINT, true);
                    break;

                case DISPLAY_STATE_TIMER_IN:
                    startStopButton.setImageResource(R.drawable.ic_av_pause_white_24);

                    startStopButton.setContentDescription(getResources().getString(R.string.fab_button_content_description__pause));

                    setShowcaseHintVisibility(SHOWCASE_INTERVAL_HINT, false);
                    setShowcaseHintVisibility(SHOWCASE_START_TIMER_HINT, false);
                    break;

                case DISPLAY_STATE_UNTIL_TIME:
                    startStopButton.setImageResource(R.drawable.ic_av_stop_white_24);

                    startStopButton.setContentDescription(getResources().getString(R.string.fab_button_content_description__stop));

                    setShowcaseHintVisibility(SHOWCASE_INTERVAL_HINT, false);
                    setShowcaseHintVisibility(SHOWCASE_START_TIMER_HINT, false);
                    break;
            }

            updateTimeCardVisibility(animate);
        }

        // Update the UI from a timer broadcast
        private void updateUI(Intent intent) {

            // Extras default to timer mode and zero times, so a broadcast without millis_to_finish
            // is read as a finished timer.
            int timerModeFromService = intent.getIntExtra("running_state_timer_mode", TIMER_MODE_TIMER_IN);
            final long timerMillisTimeToFinishFromService = intent.getLongExtra("millis_to_finish", 0);
            final long timerUntilTimeMillisFromService = intent.getLongExtra("until_time_millis", 0);

            AppLog.log(TAG, "updateUI - runningStateTimerMode, timerMillisTimeToFinish: " + timerModeFromService
                    + ", " + timerMillisTimeToFinishFromService);

            switch (timerModeFromService) {
                case TIMER_MODE_TIMER_IN:
                    updateTimerDisplay(timerMillisTimeToFinishFromService, false);
                    break;

                case TIMER_MODE_UNTIL_TIME:

                    // The service sends an epoch time; it is turned into minutes after midnight
                    // for the until-time views.
                    Calendar timer = Calendar.getInstance();
                    timer.setTimeInMillis(timerUntilTimeMillisFromService);

                    updateUntilTimeDisplayValue(TimeFormatter.toMinutes(timer));

                    break;
            }

            // Timer finished: reset the display
            if (timerMillisTimeToFinishFromService <= 0) {
                updateDisplayState(DISPLAY_STATE_INITIAL, true);
                refreshTimerDisplay();
                resetUntilTimeDisplay();
            }
        }




        /**
         * Cancel the progress dialog
         */
        private void cancelProgressBar() {

            // Also called from onStop, when the binding may never have been seen.
            if (progressDialog != null) {
                AppLog.log(TAG, "cancelProgressBar - canceling ProgressBar");
                progressDialog.cancel();
            }
        }

        /**
         * Same mapping as in onStartStopPressed, except that an unknown mode falls back to the
         * stopped state.
         */
        private int getDisplayStateFromService() {
            int newDisplayState;

            if (host.getBoundService().isTimerRunning()) {
                switch (host.getBoundService().getTimerMode()) {
                    case TIMER_MODE_TIMER_IN:
                        newDisplayState = DISPLAY_STATE_TIMER_IN;
                        break;
                    case TIMER_MODE_UNTIL_TIME:
                        newDisplayState = DISPLAY_STATE_UNTIL_TIME;
                        break;
                    default:
                        newDisplayState = DISPLAY_STATE_INITIAL;
                        break;
                }
            } else newDisplayState = DISPLAY_STATE_INITIAL;

            return  newDisplayState;
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            // e.g. 22:30 gives 22 × 60 + 30 = 1350.
            int newUntilMinutes = hourOfDay * MINUTES_IN_HOUR + minute;
            AppLog.log(TAG, "onDialogTimeSet: " + newUntilMinutes);

            updateUntilTimeDisplayValue(newUntilMinutes);

        }

        /**
         * Writes the value to both the setting view and the running view, so they always show the
         * same time.
         */
        private void updateUntilTimeDisplayValue(int newUntilMinutes) {
            untilTimeMinutes = newUntilMinutes;

            untilTimeSettingView.setTime(TimeFormatter.formatMinutes(context, untilTimeMinutes));
            updateUntilTimeDisplay();

        }

        /**
         * Uses the current time of day as the until-time default.
         */
        private void resetUntilTimeDisplay() {
            updateUntilTimeDisplayValue(TimeFormatter.getCurrentMinutes());
        }

        private void updateUntilTimeDisplay() {
            untilTimeRunningView.setTime(TimeFormatter.formatMinutes(context, untilTimeMinutes));

            // display actual time in clock
            digitalClock.setActualTime(100);
        }

        /**
         * Passing false keeps lastSelectedTimerMillis, so a stopped timer shows the duration last
         * picked.
         */
        private void refreshTimerDisplay() {
            updateTimerDisplay(lastSelectedTimerMillis, false);
        }

        /**
         * Adding 899 before dividing rounds up any remainder above 100 ms: 1100 ms gives 1 s, 1101
         * ms gives 2 s, 1,800,000 ms gives 1800 s.
         */
        private long toSeconds(long millis) {
            return (millis + 899) / MILLIS_IN_SECOND;
        }

        /**
         * updateTimerPickerValue is true only for user choices; service ticks pass false so the
         * countdown never replaces the remembered duration.
         */
        private void updateTimerDisplay(long newMillis, boolean updateTimerPickerValue) {

            timerMillis = newMillis;

            if (updateTimerPickerValue) {
                lastSelectedTimerMillis = newMillis;
            }

            timerHmsView.setTime((int) toSeconds(newMillis));

            runningTimerText.setText(formatTime(newMillis));
        }

        /**
         * e.g. 3,725,000 ms gives 3725 s, which splits into 1 h, 2 min and 5 s and is formatted as
         * "1:02:05". Hours are not padded and are not capped at 24.
         */
        private String formatTime(long millis) {

            long timeInSeconds = toSeconds(millis);

            long hours = timeInSeconds / SECONDS_IN_HOUR;
            timeInSeconds -= hours * SECONDS_IN_HOUR;

            long minutes = timeInSeconds / SECONDS_IN_MINUTE;
            timeInSeconds -= minutes * SECONDS_IN_MINUTE;

            long seconds = timeInSeconds;

            String hms = String.format("%d", hours) + ":"
                    + String.format("%02d", minutes) + ":"
                    + String.format("%02d", seconds);

            return hms;
        }

        /**
         * Cards are switched only when not already in the wanted state, so repeated calls don't
         * restart the fade. Running states also pick which data holder is shown inside the running
         * card.
         */
        private void updateTimeCardVisibility(boolean animate) {
            if (displayState == DISPLAY_STATE_INITIAL && (!isVisible(stoppedCard) || isVisible(runningCard))) {

                AppLog.log(TAG, "setTimeCardViewsVisibility: layout_time_card_stopped");

                switchCardViews(stoppedCard, runningCard, animate);

            } else if (displayState == DISPLAY_STATE_TIMER_IN || displayState == DISPLAY_STATE_UNTIL_TIME) {

                if (!isVisible(runningCard) || isVisible(stoppedCard)) {

                    AppLog.log(TAG, "setTimeCardViewsVisibility: layout_time_card_running");

                    switchCardViews(runningCard, stoppedCard, animate);
                }

                updateRunDataViews();
            }
        }

        /**
         * Cross-fades over 300 ms. The hidden view becomes INVISIBLE only when its fade ends, and
         * the shown view becomes VISIBLE as its fade begins.
         */
        private void switchCardViews(View showView, View hideView, boolean animate) {
            if (animate) {
                ObjectAnimator fadeOut = ObjectAnimator.ofPropertyValuesHolder(hideView,
                        PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f)).setDuration(300);
                fadeOut.setInterpolator(new DecelerateInterpolator());
                fadeOut.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        hideView.setVisibility(View.INVISIBLE);
                    }
                });

                ObjectAnimator fadeIn = ObjectAnimator.ofPropertyValuesHolder(showView,
                        PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f)).setDuration(300);
                fadeIn.setInterpolator(new DecelerateInterpolator());
                fadeIn.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        showView.setVisibility(View.VISIBLE);
                    }
                });

                // end() jumps the previous set to its final state, which runs its end listener,
                // before a new fade starts on the same cards.
                if (cardAnimator != null) {
                    cardAnimator.end();
                }
                cardAnimator = new AnimatorSet();
                cardAnimator.playTogether(fadeIn, fadeOut);
                cardAnimator.start();
            } else {
                AppLog.log(TAG, "switchCardViews - without animation");
                showView.setVisibility(View.VISIBLE);
                // Alpha is reset because an earlier fade-out may have left this view at 0.
                showView.setAlpha(1.0f);
                hideView.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Only the two running states change the holders; the stopped state leaves them as they
         * are.
         */
        private void updateRunDataViews() {

            switch (displayState) {
                case DISPLAY_STATE_TIMER_IN:
                    AppLog.log(TAG, "setRunDataDisplayViews: visible: mTimerView");
                    runningTimerHolder.setVisibility(View.VISIBLE);
                    runningUntilTimeHolder.setVisibility(View.GONE);
                    break;
                case DISPLAY_STATE_UNTIL_TIME:
                    AppLog.log(TAG, "setRunDataDisplayViews: visible: mUntilTimeView");
                    runningUntilTimeHolder.setVisibility(View.VISIBLE);
                    runningTimerHolder.setVisibility(View.GONE);
                    break;
            }
        }

        /**
         * Unknown indexes are ignored. A hint is shown only when asked for and when its showcase
         * is still enabled, so disabled hints stay hidden whatever the display state.
         */
        private void setShowcaseHintVisibility(int hintIndex, boolean visible) {
            RelativeLayout hintLayout;
            switch (hintIndex) {

                case SHOWCASE_INTERVAL_HINT:
                    hintLayout = intervalHintLayout;
                    break;

                case SHOWCASE_START_TIMER_HINT:
                    hintLayout = startHintLayout;
                    break;

                default:
                    return;
            }

            hintLayout.setVisibility(visible && host.getShowcase().isShowcaseEnabled(hintIndex)
                    ? View.VISIBLE : View.GONE);
        }

        /**
         * Both hints start hidden; updateDisplayState and the popup callbacks decide later when
         * they appear.
         */
        private void setupShowcaseHints(View rootView) {
            intervalHintLayout = rootView.findViewById(R.id.showcase_interval_hint);
            startHintLayout = rootView.findViewById(R.id.showcase_start_timer_hint);

            intervalHintLayout.setVisibility(View.GONE);
            startHintLayout.setVisibility(View.GONE);
        }

        /**
         * Differs from the activity's stopTimerService: this stops the timer itself, not the
         * service's started state.
         */
        private void stopTimerService() {
            host.getBoundService().stopTimer();
        }

        /**
         * The pro flag is sent with each start, so a licence confirmed after the screen opened
         * still applies to the next timer.
         */
        private void sendTimerSettingsToService() {

            switch (timerModeState) {

                case TIMER_MODE_TIMER_IN:
                    host.getBoundService().startTimerMillis(
                            timerMillis, silentModeState, getSilentButtonRightAction(),
                            flatPositionState, host.isProLicence());
                    break;

                case TIMER_MODE_UNTIL_TIME:
                    host.getBoundService().startTimerUntil(
                            untilTimeMinutes, silentModeState, getSilentButtonRightAction(),
                            flatPositionState, host.isProLicence());
                    break;
            }
        }

        /**
         * Cancels a pending serviceBoundChecker run; removing a callback that is not queued has no
         * effect.
         */
        void stopServiceBoundChecker() {
            AppLog.log(TAG, "stopServiceBoundChecker - stopping ServiceBoundChecker (if running)");

            handler.removeCallbacks(serviceBoundChecker);
        }

        /**
         * Below API 23 there is no notification policy access, so it counts as granted.
         */
        private boolean isDndAccessGranted() {
            boolean isDndAccessGranted = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                NotificationManager n = (NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE);
                // Determine the current Do Not Disturb access state

                if (!n.isNotificationPolicyAccessGranted())
                    isDndAccessGranted = false;
            }
            return isDndAccessGranted;
        }

        /**
         * Requires both the auto-close preference and a pro licence. A new main-looper Handler
         * runs the check 600 ms later.
         */
        private void scheduleFinishActivity() {
            if (host.isAutoClose() && host.isProLicence()) {

                // if auto close requested, finish the activity (in 600ms)
                new Handler().postDelayed(this::finishActivityIfRunning, TIME_FINISH_ACTIVITY_MILLIS);

            }
        }

        /**
         * getActivity() is null once the fragment is detached, and the activity is finished only
         * if the timer really started.
         */
        private void finishActivityIfRunning() {
            final Activity activity = getActivity();
            if (activity != null) {

                if (host.getBoundService().isTimerRunning()) {

                    activity.finish();
                }
            }
        }


        /**
         * Listener to change preferences globally
         */
        SharedPreferences.OnSharedPreferenceChangeListener prefsChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

                // Only the silent-button action key is handled. The new action is pushed to the
                // service, the description is redrawn, and the service is told the setting
                // changed.
                if (key.equals("pref_silentButtonAction")) {

                    loadSilentButtonPreference();

                    host.getBoundService().setSilentButtonRightAction(getSilentButtonRightAction());

                    updateSilentModeButtons(silentModeState);

                    host.getBoundService().markSilentButtonSettingChanged();
                }
            }
        };


    }

    /**
     * Holds one AdView and forwards the fragment's lifecycle to it. MainActivity.applyLicence adds
     * or removes this fragment according to the licence.
     */
    public static class AdFragment extends Fragment {

        AdView adView;
        AdRequest adRequest;

        /**
         * Builds a default request with no extra targeting and loads it into the view.
         */
        private void loadAd() {

            AppLog.log(TAG, "requestAndLoadAd - no location");

            adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {

            // Inflate the layout for this fragment
            View view = inflater.inflate(R.layout.fragment_ad, container, false);

            adView = view.findViewById(R.id.adView);

            return view;

        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // Loads after the view exists, since adView is only set in onCreateView.
            loadAd();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);


        }

        @Override
        public void onPause() {
            // Pausing before super and resuming after super keeps the ad paused for the whole time
            // the fragment is not in the foreground.
            adView.pause();
            super.onPause();
        }

        @Override
        public void onResume() {
            super.onResume();
            adView.resume();
        }

        @Override
        public void onDestroyView() {
            // Releases the ad view together with the fragment's view; a later view gets a new
            // AdView and request.
            adView.destroy();
            super.onDestroyView();
        }
    }
}
