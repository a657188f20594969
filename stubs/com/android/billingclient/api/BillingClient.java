package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Google Play Billing Library's client (3.x shape), which cannot be reached
 * here. It connects at once, lists the asked SKUs that the app's catalogue holds, and answers a
 * billing flow as the player cancelling it, unless a test's own call has set the next answer with
 * {@link #setNextAnswer(int)}. The player's purchases are kept for the process, like the Play
 * Store keeps them for the account. Every callback comes on the main looper.
 */
public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    /** The products set up for the app in the Play Console: SKU and type. */
    private static final String[][] CATALOGUE = {
            {"1001", SkuType.INAPP}, {"1002", SkuType.INAPP}, {"1003", SkuType.INAPP}, {"2001", SkuType.SUBS}};

    /** The purchases the player owns, not yet consumed. */
    static final List<Purchase> owned = Collections.synchronizedList(new ArrayList<>());

    /** The purchase state the next billing flow ends in; -1 is the player cancelling. */
    private static int nextAnswer = -1;

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * Test hook: the next billing flow ends paid ({@link Purchase.PurchaseState#PURCHASED}) or
     * waiting for payment ({@link Purchase.PurchaseState#PENDING}); later flows are cancelled again.
     */
    public static void setNextAnswer(int purchaseState) {
        nextAnswer = purchaseState;
    }

    /** Test hook: the payments still waiting arrive, so those purchases become paid. */
    public static void completePendingPurchases() {
        synchronized (owned) {
            for (Purchase purchase : owned) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    purchase.state = Purchase.PurchaseState.PURCHASED;
                }
            }
        }
    }

    /** Test hook: a fresh Play account, owning nothing, and no answer set. */
    public static void reset() {
        owned.clear();
        nextAnswer = -1;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here, whereas the real build() throws unless this was called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Setup always succeeds in this stub, and onBillingServiceDisconnected is never called,
        // unlike the real client.
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            for (String[] product : CATALOGUE) {
                if (product[0].equals(sku) && product[1].equals(params.type)) {
                    details.add(new SkuDetails(sku, params.type));
                }
            }
        }
        main.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final int answer = nextAnswer;
        nextAnswer = -1;
        main.post(() -> {
            if (answer < 0) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null);
                return;
            }
            Purchase purchase = new Purchase(params.skuDetails.getSku(), params.skuDetails.getType(),
                    UUID.randomUUID().toString(), answer,
                    new AccountIdentifiers(params.accountId, params.profileId));
            owned.add(purchase);
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""),
                    Collections.singletonList(purchase));
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        Purchase purchase = find(params.purchaseToken);
        owned.remove(purchase);
        main.post(() -> responseListener.onConsumeResponse(result(purchase), params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    AcknowledgePurchaseResponseListener responseListener) {
        Purchase purchase = find(params.purchaseToken);
        if (purchase != null) {
            purchase.acknowledged = true;
        }
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(result(purchase)));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = new ArrayList<>();
        synchronized (owned) {
            for (Purchase purchase : owned) {
                if (purchase.type.equals(skuType)) {
                    list.add(purchase);
                }
            }
        }
        return new Purchase.PurchasesResult(BillingResponseCode.OK, list);
    }

    private static Purchase find(String token) {
        synchronized (owned) {
            for (Purchase purchase : owned) {
                if (purchase.getPurchaseToken().equals(token)) {
                    return purchase;
                }
            }
        }
        return null;
    }

    private static BillingResult result(Purchase purchase) {
        return purchase == null ? new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned")
                : new BillingResult(BillingResponseCode.OK, "");
    }
}
