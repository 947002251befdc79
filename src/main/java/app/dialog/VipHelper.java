package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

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
import com.telneno.pet.assistant.base.PetAssistantApplication;

import app.async.Promise;

import java.util.Collections;
import java.util.List;

/**
 * The paid state of the app, kept by the billing manager over Google Play Billing.
 */
public class VipHelper {

    public static BillingManager getInstance() {
        return BillingManager.getInstance();
    }

    /**
     * Owns the Play Billing client. The user is paid (isVip) once Play reports an owned
     * subscription, whether bought now, found at start, or restored, and stays paid across starts
     * until Play's answer at start finds none. Without a Play Store the client reports
     * BILLING_UNAVAILABLE, every call fails and the user stays unpaid.
     */
    public static class BillingManager {
        public static final String SKU = "com.pet.assistant.free";
        public static final String VIP_KEY = "vip";

        public static BillingManager instance;

        public final PurchaseListener purchaseListener = new PurchaseListener();
        public final BillingClient client;
        public final SharedPreferences prefs;
        public boolean vip;
        public boolean recovered;
        public int billingResponseCode = BillingClient.BillingResponseCode.OK;
        /**
         * The purchase that launchBillingFlow started; onPurchasesUpdated settles it.
         */
        public Promise<List<Purchase>> pendingPurchase;

        public static synchronized BillingManager getInstance() {
            if (instance == null) {
                instance = new BillingManager(PetAssistantApplication.instance);
            }
            return instance;
        }

        public BillingManager(Context context) {
            client = BillingClient.newBuilder(context).setListener(purchaseListener)
                    .enablePendingPurchases().build();
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
            vip = prefs.getBoolean(VIP_KEY, false);
            // Play's answer at start keeps the paid state, or clears it when the subscription ended.
            queryOwned().addCallback(new Promise.SettledListener<Boolean>() {
                @Override
                public void onSettled(Promise<Boolean> promise) {
                    if (promise.isSuccess()) {
                        setVip(promise.result);
                    }
                }
            });
        }

        public void setVip(boolean paid) {
            vip = paid;
            prefs.edit().putBoolean(VIP_KEY, paid).apply();
        }

        public boolean isVip() {
            return vip;
        }

        /**
         * True once a restore found a subscription that this run had not seen.
         */
        public boolean isRecovered() {
            return recovered;
        }

        /**
         * The response code of the last answer from Play.
         */
        public int getBillingResponseCode() {
            return billingResponseCode;
        }

        public PurchaseListener getPurchaseListener() {
            return purchaseListener;
        }

        /**
         * Runs task once the client is connected; a failed connection fails promise instead.
         */
        public void whenConnected(final Promise<?> promise, final Runnable task) {
            if (client.isReady()) {
                task.run();
                return;
            }
            client.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult result) {
                    billingResponseCode = result.getResponseCode();
                    if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
                        task.run();
                    } else {
                        promise.fail(new BillingException(result));
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    promise.fail(new IllegalStateException("Billing service disconnected"));
                }
            });
        }

        public Promise<SkuDetails> querySkuDetails(final String sku) {
            final Promise<SkuDetails> promise = new Promise<>();
            whenConnected(promise, new Runnable() {
                @Override
                public void run() {
                    SkuDetailsParams params = SkuDetailsParams.newBuilder()
                            .setSkusList(Collections.singletonList(sku))
                            .setType(BillingClient.SkuType.SUBS).build();
                    client.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> list) {
                            billingResponseCode = result.getResponseCode();
                            if (billingResponseCode == BillingClient.BillingResponseCode.OK
                                    && list != null && !list.isEmpty()) {
                                promise.succeed(list.get(0));
                            } else {
                                promise.fail(new BillingException(result));
                            }
                        }
                    });
                }
            });
            return promise;
        }

        /**
         * Buys sku. The promise succeeds with the purchases Play delivers to the listener, and
         * fails when the lookup, the flow or the purchase fails.
         */
        public Promise<List<Purchase>> purchase(final Activity activity, String sku) {
            final Promise<List<Purchase>> promise = new Promise<>();
            querySkuDetails(sku).addCallback(new Promise.SettledListener<SkuDetails>() {
                @Override
                public void onSettled(Promise<SkuDetails> details) {
                    if (!details.isSuccess()) {
                        promise.fail(details.exception);
                        return;
                    }
                    pendingPurchase = promise;
                    BillingResult result = client.launchBillingFlow(activity,
                            BillingFlowParams.newBuilder().setSkuDetails(details.result).build());
                    billingResponseCode = result.getResponseCode();
                    if (billingResponseCode != BillingClient.BillingResponseCode.OK) {
                        pendingPurchase = null;
                        promise.fail(new BillingException(result));
                    }
                }
            });
            return promise;
        }

        /**
         * Asks Play whether the user owns a subscription.
         */
        public Promise<Boolean> queryOwned() {
            final Promise<Boolean> promise = new Promise<>();
            whenConnected(promise, new Runnable() {
                @Override
                public void run() {
                    client.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult result, List<Purchase> list) {
                            billingResponseCode = result.getResponseCode();
                            if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
                                promise.succeed(hasPurchased(list));
                            } else {
                                promise.fail(new BillingException(result));
                            }
                        }
                    });
                }
            });
            return promise;
        }

        /**
         * Whether purchases hold a bought one; each bought one not yet acknowledged is acknowledged,
         * as Play refunds it otherwise. A failed acknowledgement is tried again when the next
         * start's query reports the purchase.
         */
        public boolean hasPurchased(List<Purchase> purchases) {
            boolean purchased = false;
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        purchased = true;
                        if (!purchase.isAcknowledged()) {
                            acknowledge(purchase);
                        }
                    }
                }
            }
            return purchased;
        }

        public void acknowledge(final Purchase purchase) {
            whenConnected(new Promise<Void>(), new Runnable() {
                @Override
                public void run() {
                    client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken()).build(),
                            new AcknowledgePurchaseResponseListener() {
                                @Override
                                public void onAcknowledgePurchaseResponse(BillingResult result) {
                                    billingResponseCode = result.getResponseCode();
                                }
                            });
                }
            });
        }

        /**
         * Play's listener for purchases; setCallback also restores owned purchases.
         */
        public class PurchaseListener implements PurchasesUpdatedListener {

            /**
             * Looks up owned purchases and settles callback with whether one was found. A
             * subscription this run had not seen makes the user paid and recovered.
             */
            public void setCallback(Promise.SettledListener<Boolean> callback) {
                queryOwned().addCallback(new Promise.SettledListener<Boolean>() {
                    @Override
                    public void onSettled(Promise<Boolean> promise) {
                        if (promise.isSuccess() && promise.result) {
                            recovered = !vip;
                            setVip(true);
                        }
                    }
                }).addCallback(callback);
            }

            @Override
            public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
                billingResponseCode = result.getResponseCode();
                if (billingResponseCode == BillingClient.BillingResponseCode.OK && hasPurchased(purchases)) {
                    setVip(true);
                }
                Promise<List<Purchase>> promise = pendingPurchase;
                pendingPurchase = null;
                if (promise != null) {
                    if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
                        promise.succeed(purchases);
                    } else {
                        promise.fail(new BillingException(result));
                    }
                }
            }
        }
    }

    public static class BillingException extends Exception {
        public final int responseCode;

        public BillingException(BillingResult result) {
            super("Billing response " + result.getResponseCode() + ": " + result.getDebugMessage());
            this.responseCode = result.getResponseCode();
        }
    }
}
