/*
 * Wraps a Play Billing client so callers get setup, purchase, product-detail and purchase-update
 * results through one BillingListener. The constructor builds the client and connects it. Later
 * requests go through executeWhenReady, which runs them at once while the ready flag is set and
 * otherwise reconnects first and runs them from the setup callback. The ready flag and the last
 * setup result are shared between the connection callback and the request methods. A purchase can
 * be checked with a key built by KeyFragments and verified by LicenseVerifier, and acknowledged
 * when that has not been done yet.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

import app.ui.AppLog;

/**
 * Wrapper for the Google Play Billing Library.
 */
public class BillingManager {

    // Main interface to make other API calls
    private BillingClient billingClient;
    /**
     * Used to build the client and, in launchBillingFlow, cast to the Activity that hosts the
     * purchase screen, so it must be an Activity if that method is called.
     */
    private Context context;
    /**
     * May be null; every forwarding callback checks it first.
     */
    private BillingListener listener;
    /**
     * Set only when setup reports OK and cleared when the service disconnects; executeWhenReady
     * reads it to choose between running a job directly and reconnecting first.
     */
    private boolean ready;
    /**
     * Result of the most recent setup callback, stored before the after-setup job runs so the
     * setup notifier can pass it on.
     */
    private BillingResult billingResult;

    /**
     * Receives the billing events.
     */
    public interface BillingListener {

        // Invoked when billing setup has finished.
        void onSetupFinished(BillingResult billingResult);

        // Invoked with the response to 'queryPurchases'
        void onPurchasesQueried(BillingResult billingResult, List<Purchase> purchases);

        // Invoked with the response to 'querySkuDetails'
        void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);

        // Invoked when the purchases are updated
        void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
    }

    /**
     * Pending purchases are enabled and purchase updates are forwarded to the listener; the first
     * connection ends by reporting onSetupFinished, whether or not setup succeeded.
     */
    public BillingManager(Context context, BillingListener listener) {
        this.context = context;
        this.listener = listener;
        billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(createPurchasesListener()).build();
        startConnection(createSetupNotifier());
    }

    /**
     * When not ready the job is not queued: it is handed to a new connection attempt and runs from
     * that attempt's setup callback, which fires on failed setups too, so the job can run while
     * the client is still not ready.
     */
    private void executeWhenReady(Runnable code) {
        if (ready) {
            code.run();
        } else {
            startConnection(code);
        }
    }

    private Runnable createSetupNotifier() {
        return new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // Passes the result that the setup callback stored just before running this
                    // job.
                    listener.onSetupFinished(billingResult);
                }
            }
        };
    }

    private PurchasesUpdatedListener createPurchasesListener() {
        return new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                if (listener != null) {
                    // Updates from purchase flows go to the listener unchanged, with the purchase
                    // list exactly as the library supplies it.
                    listener.onPurchasesUpdated(billingResult, purchases);
                }
            }
        };
    }

    // Connects the billing client and runs the given job once setup has finished.
    private void startConnection(final Runnable afterInitializedJob) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect only clears the flag; the next executeWhenReady call starts a new
                // connection.
                ready = false;
                AppLog.log("PurchaseHelper", "onBillingServiceDisconnected");
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                AppLog.log("PurchaseHelper", "onBillingSetupFinished, responseCode: " + billingResult.getResponseCode());
                AppLog.log("PurchaseHelper", "onBillingSetupFinished, debugMessage: " + billingResult.getDebugMessage());
                // Any other response code leaves the flag as it was, so after a disconnect a
                // failed setup keeps it false.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    ready = true;
                }
                // Save the result for the setup notifier
                BillingManager.this.billingResult = billingResult;
                // Runs after every setup callback, OK or not.
                if(afterInitializedJob != null) {
                    afterInitializedJob.run();
                }
            }
        });
    }

    // Acknowledges the purchase if it is purchased and not acknowledged yet.
    public void acknowledgePurchaseIfNeeded(final Purchase purchase) {

        // Pending purchases and ones already acknowledged are skipped; the caller gets no result,
        // since the outcome of the acknowledge call is only logged.
        if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // purchase made
            if(!purchase.isAcknowledged()) {
                // ack is needed
                AppLog.log("PurchaseHelper", "checkAndAcknowledgePurchase, purchase not acknowledged yet, start " +
                                "process, SKU: " + purchase.getSkus());
                // run once the billing client is connected
                executeWhenReady(new Runnable() {
                    @Override
                    public void run() {
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                AppLog.log("PurchaseHelper", "checkAndAcknowledgePurchase, onAcknowledgePurchaseResponse - responseCode: " + billingResult.getResponseCode());
                                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                                    AppLog.log("PurchaseHelper", "checkAndAcknowledgePurchase, onAcknowledgePurchaseResponse - Purchase acknowledged");
                                } else {
                                    AppLog.log("PurchaseHelper", "checkAndAcknowledgePurchase, onAcknowledgePurchaseResponse failed, " +
                                            "debugMessage: " + billingResult.getDebugMessage());
                                }
                            }

                        });
                    }
                });
            }
        }
    }

    public void endConnection() {
        // The client is ended and dropped only when it reports ready; otherwise it is kept as it
        // is.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /**
     * Returns the first purchase whose SKU list contains the given SKU, or null if the list is
     * null, empty or has no match. Example: for [A with {x}, B with {x, y}] and SKU y, A is
     * skipped and B is returned; for SKU x, A is returned and B is never checked.
     */
    public Purchase findPurchase(List<Purchase> purchases, final String sku) {
        Purchase purchase = null;
        if(purchases != null) {
            for(Purchase item : purchases) {
                if(item.getSkus().contains(sku)) {
                    purchase = item;
                    break;
                }
            }
        }
        return purchase;
    }

    public boolean isSignatureValid(Purchase purchase) {
        AppLog.log("PurchaseHelper", "isSignatureValid - start, SKU: " + purchase.getSkus());
        String publicKey = KeyFragments.buildKey();
        // Checks the purchase's original JSON against its signature; LicenseVerifier gives false
        // for empty inputs, an undecodable key or a mismatch.
        if(LicenseVerifier.verifyPurchase(publicKey, purchase.getOriginalJson(), purchase.getSignature())){
            AppLog.log("PurchaseHelper", "isSignatureValid - signature OK, SKU: " + purchase.getSkus());
        }
        else {
            AppLog.log("PurchaseHelper", "isSignatureValid - FAILED, SKU: " + purchase.getSkus());
            return false;
        }
        return true;
    }

    public void launchBillingFlow(final SkuDetails skuDetails) {
        executeWhenReady(new Runnable() {
            @Override
            public void run() {
                final BillingFlowParams billingFlowParams =
                        BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetails)
                                .build();
                // The cast happens when the job runs, so a context that is not an Activity throws
                // at that point.
                billingClient.launchBillingFlow((Activity) context, billingFlowParams);
            }
        });
    }

    //  *** PURCHASES ******************************************************
    // Queries the purchases of the given SKU type.
    public void queryPurchases(String skuType) {
        // Sent straight to the client, not through executeWhenReady, so it neither waits for nor
        // starts a connection; the result and list go to onPurchasesQueried.
        billingClient.queryPurchasesAsync(skuType, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if(listener != null) {
                    listener.onPurchasesQueried(billingResult, list);
                }
            }
        });
    }

    //  *** SKU DETAILS *****************************************************

    // Query Google Play Billing for existence and details of products.
    public void querySkuDetails(final List<String> skuList, final String skuType) {
        // Waits for setup like the other requests, then asks for the listed SKUs of one type; the
        // response is logged and forwarded unchanged.
        executeWhenReady(new Runnable() {
            @Override
            public void run() {
                final SkuDetailsParams params =
                        SkuDetailsParams.newBuilder()
                                .setType(skuType)
                                .setSkusList(skuList)
                                .build();
                billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                        AppLog.log("PurchaseHelper", "querySkuDetailsAsync: " + billingResult);
                        if (listener != null) {
                            listener.onSkuDetailsResponse(billingResult, list);
                        }
                    }
                });
            }
        });
    }
}
