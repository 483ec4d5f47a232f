/*
 * Troubleshooting screen with a card and a button for exempting the app from battery optimization.
 * The card shows while the app is still optimized. The button opens the system request for this
 * package, and on return the card is hidden if the exemption was granted. Below Android M the
 * check reports the app as exempt, so the card is hidden and the button disabled.
 */
package com.bratera.silentmodetimer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import app.ui.AppLog;
import theming.ActivityThemer;

public class TroubleshootingActivity extends AppCompatActivity {

    /**
     * Matched in onActivityResult to recognize the return from the battery optimization request.
     */
    private static final int REQ_CODE_CALL_IGNORE_BATTERY_SETTERS = 131;

    CardView cardViewEbo;

    PowerManager powerManager;
    String packageName;

    private void updateLayoutVisibility() {

        if (isIgnoringBatteryOptimizations()) {

            // hide card view
            AppLog.log("TroubleshootingActivity", "adjustLayoutObjectSettings - set cardViewEbo - gone");

            cardViewEbo.setVisibility(View.GONE);

        } else {

            // show card view
            AppLog.log("TroubleshootingActivity", "adjustLayoutObjectSettings - set cardViewEbo - visible");

            cardViewEbo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * isIgnoringBatteryOptimizations exists only from Android M, so earlier versions count as
     * exempt.
     */
    private boolean isIgnoringBatteryOptimizations() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            return powerManager.isIgnoringBatteryOptimizations(packageName);

        } else {

            return true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // check, if we get back from previous activity with value back
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQ_CODE_CALL_IGNORE_BATTERY_SETTERS) {

            AppLog.log("TroubleshootingActivity", "onActivityResult");

            // If the app is still not exempt, nothing changes, because the card is already
            // visible. The button's enabled state is set only in onCreate.
            if (isIgnoringBatteryOptimizations()) {

                updateLayoutVisibility();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        ActivityThemer.applyTheme(this, 1);
        super.onCreate(savedInstanceState);

        // Both are set before any isIgnoringBatteryOptimizations call below.
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        packageName = getPackageName();
        setContentView(R.layout.activity_troubleshooting);
        cardViewEbo = findViewById(R.id.layout_card_troubleshooting_ebo);

        Button buttonEbo = findViewById(R.id.button_battery_opt);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            buttonEbo.setEnabled(false);
        } else {

            buttonEbo.setEnabled(!isIgnoringBatteryOptimizations());
        }

        buttonEbo.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("BatteryLife")
            @Override
            public void onClick(View view) {

                // Rechecked on each click, so the request is not opened once the app is already
                // exempt.
                if (!isIgnoringBatteryOptimizations()) {

                    Intent intent = new Intent();

                    // ignore battery optimization
                    intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    // The package: URI names this app as the one to exempt.
                    intent.setData(Uri.parse("package:" + packageName));
                    startActivityForResult(intent, REQ_CODE_CALL_IGNORE_BATTERY_SETTERS);
                }
            }
        });

        // layout adjustments
        updateLayoutVisibility();
    }
}
