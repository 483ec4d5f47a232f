/*
 * Upgrade screen that sells the in-app product "pro_licence" through BillingManager, whose
 * callbacks arrive in this activity. Once billing setup succeeds, product details are queried if
 * the stored licence is not pro. The buy button is enabled only when those details include the
 * product. A click launches the purchase flow. A successful update acknowledges the purchases and,
 * for the pro product, finishes with RESULT_OK and a "purchased" extra.
 */
package com.bratera.silentmodetimer;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;

import app.billing.BillingManager;
import app.ui.AppLog;
import prefs.PrefsStore;
import theming.ActivityThemer;

public class UpgradeActivity extends AppCompatActivity implements BillingManager.BillingListener {

    BillingManager billingManager;

    Button buyButton;

    TextView proExtrasView;

    private boolean purchased;

    SkuDetails proSkuDetails;

    /**
     * Returns the first entry with the pro SKU, or null if the list holds none.
     */
    private SkuDetails findProSku(List<SkuDetails> skuDetailsList) {

        for (SkuDetails skuDetails : skuDetailsList) {

            if (skuDetails.getSku().equals("pro_licence")) {

                return skuDetails;
            }
        }

        return null;
    }

    private void onUpgradeClicked(View view) {

        launchPurchaseFlow();
    }

    private void querySkuDetails() {

        // The parameter is a list of product SKUs you want to get details about.
        List<String> skuList = new ArrayList<>();
        skuList.add("pro_licence");

        // "inapp" is the one-time product type, as opposed to subscriptions.
        billingManager.querySkuDetails(skuList, "inapp");
    }

    public void launchPurchaseFlow() {

        AppLog.log("UpgradeActivity", "onUpgradeAppButtonClicked - launching purchase flow for upgrade.");
        // Called from the buy button, which is enabled only after proSkuDetails has been found.
        billingManager.launchBillingFlow(proSkuDetails);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

        AppLog.log("UpgradeActivity", "onPurchasesUpdated - responseCode: " + billingResult.getResponseCode());

        // 0: OK
        if (billingResult.getResponseCode() == 0 && purchases != null) {

            AppLog.log("UpgradeActivity", "onPurchasesUpdated - Purchase finished successful");

            // acknowledge purchases
            for (Purchase purchase : purchases) {
                // Every purchase in a successful update is acknowledged, not only the pro one.
                billingManager.acknowledgePurchaseIfNeeded(purchase);
            }


            for (Purchase purchase : purchases) {

                // this method is called once the payment is completed.
                if (purchase.getSkus().contains("pro_licence")) {

                    Intent intent = new Intent();
                    intent.putExtra("purchased", true);
                    // The caller receives RESULT_OK with the "purchased" extra set to true.
                    setResult(RESULT_OK, intent);

                    finish();
                }
            }

        } else if (billingResult.getResponseCode() == 1) {

            // 1: user canceled
            AppLog.log("UpgradeActivity", "onPurchasesUpdated - Purchase canceled");

        } else {

            // Handle any other error codes.
            AppLog.log("UpgradeActivity", "onPurchasesUpdated - failed, debugMessage: " + billingResult.getDebugMessage());
        }
    }

    @Override
    public void onSetupFinished(BillingResult billingResult) {

        AppLog.log("UpgradeActivity", "onBillingSetupFinished - responseCode: " + billingResult.getResponseCode());

        // Response code 0 means OK. If the licence is already stored as pro, no query runs, so the
        // button stays disabled and shows the already-purchased text.
        if (billingResult.getResponseCode() == 0) {

            // querying purchases here the first time!
            if (!purchased) {
                querySkuDetails();
            }

        } else {

            // Handle any other error codes.
            AppLog.log("UpgradeActivity", "onBillingSetupFinished - failed, debugMessage: " + billingResult.getDebugMessage());
        }
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

        AppLog.log("UpgradeActivity", "onSkuDetailsResponse - responseCode: " + billingResult.getResponseCode());

        if (billingResult.getResponseCode() == 0) {

            AppLog.log("UpgradeActivity", "onSkuDetailsResponse - skuDetails: " + skuDetailsList.toString());
            // Error responses and a successful list without the pro SKU both fall through to the
            // toast below.
            proSkuDetails = findProSku(skuDetailsList);

            if (proSkuDetails != null) {

                // Returning here skips the failure toast.
                buyButton.setEnabled(true);
                return;
            }

        } else {

            // Handle any other error codes.
            AppLog.log("UpgradeActivity", "onSkuDetailsResponse - querySkuDetailsAsync failed, debugMessage: " + billingResult.getDebugMessage());
        }

        Toast.makeText(this, "Play Store query failed! Please try it again later!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Left empty; nothing here reacts to queried purchases.
     */
    @Override
    public void onPurchasesQueried(BillingResult billingResult, List<Purchase> purchases) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is applied before super.onCreate so the layout inflates with it.
        ActivityThemer.applyTheme(this, 1);
        super.onCreate(savedInstanceState);

        // Licence type 1 (pro) is read as already purchased.
        if (PrefsStore.getInstance(getApplicationContext()).getLicenceType() == 1) {
            purchased = true;
        }
        setContentView(R.layout.activity_upgrade);
        buyButton = findViewById(R.id.button_buy_pro);

        buyButton.setOnClickListener(this::onUpgradeClicked);

        // Disabled until onSkuDetailsResponse finds the product.
        buyButton.setEnabled(false);

        if (purchased) {

            buyButton.setText(getString(R.string.upgrade_activity_already_purchased));
        }

        proExtrasView = findViewById(R.id.upgradeLayoutProExtras);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // FROM_HTML_MODE_COMPACT exists only from Android N on; older versions use the
            // one-argument form.
            proExtrasView.setText(Html.fromHtml(getString(R.string.upgrade_activity_pro_version_extras), Html.FROM_HTML_MODE_COMPACT));
        } else {
            proExtrasView.setText(Html.fromHtml(getString(R.string.upgrade_activity_pro_version_extras)));
        }

        // Created last, after buyButton and purchased are set, since the listener callbacks above
        // read them.
        billingManager = new BillingManager(this, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
