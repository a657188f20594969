/*
 * Wraps the Play Billing client. init builds one static BillingClient and connects it. buyProduct
 * then queries the product's details, clears an earlier owned purchase of the same product, and
 * launches the billing flow. The order id and product type travel with the flow as account and
 * profile identifiers. When purchasesListener receives the finished purchase, it uses them to
 * choose consume or acknowledge, then hands the receipt and order id to the verify listener.
 * mIsServiceConnected is checked before billing calls, which reconnect when it is false. Listener
 * callbacks assume setGooglePayVerifyListener was already called.
 */
package com.fennotec.sdk.googlepay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.braletor.ads.network.NetWorkTools;
import com.fennotec.sdk.utils.LogUtils;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class GooglePayUtil {
    /**
     * Set only from connection callbacks. It is true after setup reports OK, and false while
     * connecting or after a disconnect.
     */
    private static boolean mIsServiceConnected;

    /**
     * Caller-facing product type codes. querySKUDetail treats any string other than "1" as a
     * subscription.
     */
    private static final String PRODUCT_TYPE_INAPP = "1";
    private static final String PRODUCT_TYPE_SUBS = "2";
    private static final String TAG = "LogUtils";
    static GooglePayVerifyListener mGooglePayVerifyListener;
    public static BillingClient billingClient;
    /**
     * Activity from the latest buyProduct call. launchBillingFlow returns silently while it is
     * null.
     */
    private static Activity mActivity;
    static NetWorkTools mApi;

    public static void init(Context context) {
        Log.d(TAG, "GooglePayUtil--createHelper");
        mApi = NetWorkTools.getSingleCase(context);
        // The listener here receives every purchase update. enablePendingPurchases must be called
        // before build; pending purchases are skipped later, because the listener only handles
        // PURCHASED.
        billingClient = BillingClient.newBuilder(context)
                .setListener(purchasesListener).enablePendingPurchases().build();
        connectService();

    }

    /** 连接 Google Play 结算服务 */
    public static void connectService() {
        if (billingClient == null) {
            return;
        }
        // Cleared before connecting, so checks treat the client as not ready until the setup
        // callback reports OK.
        mIsServiceConnected = false;
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int billingResponseCode = billingResult.getResponseCode();
                Log.d(TAG, "onBillingSetupFinished: " + billingResponseCode + " " + billingResult.getDebugMessage());
                if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                mIsServiceConnected = false;
            }
        });
    }

    public static void buyProduct(final Activity activity, String productId, String productType,
                                  final String orderId, final String cpOrderId,
                                  final Integer realCurrencyAmount) {
        // Only the cached flag is tested. When it is false the user sees a toast and no listener
        // callback fires.
        if (mIsServiceConnected) {
            mActivity = activity;
            querySKUDetail(productId, productType, orderId, cpOrderId);
        } else {
            LogUtils.i("GooglePay initialize fail , check account ");
            Toast.makeText(activity, " the location of your google account maybe not supported ", Toast.LENGTH_SHORT).show();
        }
    }

    private static void querySKUDetail(final String productId, String productType, final String orderId, final String cpOrderId) {
        Log.d(TAG, "GooglePayUtil--querySKUDetail--productType:" + productType);
        if (!mIsServiceConnected) {
            // Reconnection is asynchronous, so the query below still runs against the current
            // connection.
            connectService();
        }
        // "1" maps to INAPP, and any other string maps to SUBS.
        String skuType = productType.equals(PRODUCT_TYPE_INAPP) ? BillingClient.SkuType.INAPP : BillingClient.SkuType.SUBS;
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        List<String> skuList = Arrays.asList(productId);
        params.setSkusList(skuList).setType(skuType);

        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> list) {
                Log.d(TAG, "GooglePayUtil--querySKUDetail--result:" + result.getResponseCode());
                int responseCode = result.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    if (list != null && list.size() > 0) {
                        for (SkuDetails skuDetails : list) {
                            String iapId = skuDetails.getSku();
                            // Only details whose sku equals the requested id start a purchase. A
                            // non-empty list with no match produces no callback at all.
                            if (iapId.equals(productId)) {
                                if (productType.equals(PRODUCT_TYPE_INAPP)) {
                                    consumeBeforePurchase(skuDetails, orderId, cpOrderId);
                                } else {
                                    acknowledgeBeforePurchase(skuDetails, orderId, cpOrderId);
                                }
                            }
                        }
                    } else {
                        // A null or empty details list is reported as a missing product.
                        mGooglePayVerifyListener.onFail("product does not exist");
                    }
                } else {
                    mGooglePayVerifyListener.onFail(result.getDebugMessage());
                }
            }
        });
    }

    public static void launchBillingFlow(SkuDetails skuDetails, String orderId) {
        if (mActivity == null || billingClient == null) {
            return;
        }
        if (!mIsServiceConnected) {
            connectService();
        }
        // The server order id goes into the account identifier, and the sku type ("inapp" or
        // "subs") into the profile identifier. onPurchasesUpdated and sendUnVerifyOrder read both
        // back from the purchase.
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails).setObfuscatedAccountId(orderId)
                .setObfuscatedProfileId(skuDetails.getType())
                .build();
        billingClient.launchBillingFlow(mActivity, params);
    }

    public static void consumeBeforePurchase(final SkuDetails skuDetails, final String orderId,
                                             final String cpOrderId) {
        if (!mIsServiceConnected) {
            connectService();
        }
        // queryPurchase runs synchronously and returns an owned purchase of this sku, or null.
        Purchase pur = queryPurchase(skuDetails.getSku(), BillingClient.SkuType.INAPP);
        if (pur != null && pur.getPurchaseState() == Purchase.PurchaseState.PURCHASED) { //有未消耗的历史购买，先消耗
            final ConsumeParams consume = ConsumeParams.newBuilder().setPurchaseToken(pur.getPurchaseToken()).build();
            billingClient.consumeAsync(consume, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    Log.i(TAG, "consumeProduct res:" + billingResult.getResponseCode());
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // The earlier purchase's receipt goes to the verify listener first, and
                        // then the new flow starts. If the consume fails, no flow is launched.
                        sendUnVerifyOrder(pur);
                        launchBillingFlow(skuDetails, orderId);
                    } else {
                        mGooglePayVerifyListener.onFail("consumeProduct fail");
                    }
                }
            });
        } else {
            launchBillingFlow(skuDetails, orderId);
        }
    }

    public static void acknowledgeBeforePurchase(final SkuDetails skuDetails, final String orderId,
                                                final String cpOrderId) {
        if (!mIsServiceConnected) {
            connectService();
        }
        final Purchase pur = queryPurchase(skuDetails.getSku(), BillingClient.SkuType.SUBS);
        if (pur != null && pur.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            Log.i(TAG, "acknowledgeBeforePurchase pur:" + pur.toString());
            // An acknowledged active subscription blocks a new purchase. An unacknowledged one is
            // acknowledged and reported instead, and in that case no billing flow is launched
            // either.
            if (pur.isAcknowledged()) {
                mGooglePayVerifyListener.onFail("product already exists");
            } else {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(pur.getPurchaseToken())
                                .build();
                Log.i(TAG, "acknowledge pur");
                AcknowledgePurchaseResponseListener callback = new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        int responseCode = billingResult.getResponseCode();
                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                            Log.i(TAG, "Acknowledge purchase success");
                            sendUnVerifyOrder(pur);
                        } else {
                            String errorMsg = billingResult.getDebugMessage();
                            Log.i(TAG, "Acknowledge purchase failed," + "code=" + responseCode + "," + "\n" + "errorMsg=" + errorMsg);
                        }
                    }
                };
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, callback);
            }
        } else {
            launchBillingFlow(skuDetails, orderId);
        }
    }

    /**
     * An empty or "inapp" profile identifier means consume; any other value means acknowledge, if
     * the purchase is not yet acknowledged. Each path calls sendUnVerifyOrder on success, and
     * non-PURCHASED entries are ignored.
     */
    private static PurchasesUpdatedListener purchasesListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
            Log.d(TAG, "onPurchasesUpdated--result:" + result.getResponseCode() + "--msg:" + result.getDebugMessage());
            int responseCode = result.getResponseCode();
            if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        Log.d(TAG, "onPurchasesUpdated--purchase:" + purchase.getAccountIdentifiers().getObfuscatedProfileId());
                        String productType = purchase.getAccountIdentifiers().getObfuscatedProfileId();
                        // Purchases with no profile identifier fall into the consume branch.
                        if (TextUtils.isEmpty(productType) || productType.equals(BillingClient.SkuType.INAPP)) {
                            consumeProduct(purchase);
                        } else {
                            if (!purchase.isAcknowledged())
                                acknowledgePurchase(purchase);
                        }
                    }
                }
            } else if (responseCode == 1) {
                // Code 1 is the billing library's USER_CANCELED. Both non-OK branches pass the
                // debug message to the listener, and an OK result with a null list also reaches
                // the last branch.
                mGooglePayVerifyListener.onFail(result.getDebugMessage());
            } else {
                mGooglePayVerifyListener.onFail(result.getDebugMessage());
            }
        }
    };

    private static void consumeProduct(final Purchase purchase) {
        if (!mIsServiceConnected) {
            connectService();
        }
        Log.i(TAG, "consumeProduct:" + purchase.getPurchaseState());
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one. The consume then starts 3000 ms later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    final ConsumeParams consume = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                    billingClient.consumeAsync(consume, new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(BillingResult result, String purchaseToken) {
                            Log.i(TAG, "consumeProduct res:" + result.getResponseCode());
                            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                sendUnVerifyOrder(purchase);
                            }
                        }
                    });
                }
            }
        }, 3000);
    }

    /**
     * Returns the last PURCHASED entry whose sku matches. It returns null for a non-OK result, a
     * null or empty list, or no match.
     */
    private static Purchase queryPurchase(String skuId, String type) {
        Purchase.PurchasesResult result = billingClient.queryPurchases(type);
        int resultCode = result.getResponseCode();
        if (resultCode == BillingClient.BillingResponseCode.OK) {
            List<Purchase> list = result.getPurchasesList();
            if (list != null && list.size() > 0) {
                Purchase pur = null;
                for (Purchase purchase : list) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchase.getSku().equals(skuId)) {
                        pur = purchase;
                    }
                }
                return pur;
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Each owned one-time purchase goes through consumeProduct. Consumption therefore starts about
     * 3 s later, and each success reaches the verify listener once.
     */
    public static void consumeHistoryPurchases() {
        if (!mIsServiceConnected) {
            connectService();
        }
        Log.i(TAG, "consumeHistoryPurchases");
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            List<Purchase> list = result.getPurchasesList();
            if (list != null && list.size() > 0) {
                for (Purchase purchase : list) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        consumeProduct(purchase);
                    }
                }
            }
        }
    }

    /**
     * Only PURCHASED subscriptions that are not yet acknowledged get acknowledged; every entry is
     * logged.
     */
    public static void acknowledgeHistoryPurchases() {
        if (!mIsServiceConnected) {
            connectService();
        }
        Log.i(TAG, "acknowledgeHistoryPurchases");
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            List<Purchase> list = result.getPurchasesList();
            if (list != null && list.size() > 0) {
                for (Purchase purchase : list) {
                    Log.i(TAG, "acknowledgeHistoryPurchases--purchase:" + purchase.toString());
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                        acknowledgePurchase(purchase);
                    }
                }
            }
        }
    }

    /**
     * On failure the result is only logged and the verify listener hears nothing.
     */
    private static void acknowledgePurchase(final Purchase purchase) {
        if (!mIsServiceConnected) {
            connectService();
        }
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        Log.i(TAG, "acknowledge pur");
        AcknowledgePurchaseResponseListener callback = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.i(TAG, "Acknowledge purchase success");
                    sendUnVerifyOrder(purchase);
                } else {
                    String errorMsg = billingResult.getDebugMessage();
                    Log.i(TAG, "Acknowledge purchase failed," + "code=" + responseCode + "," + "\n" + "errorMsg=" + errorMsg);
                }
            }
        };
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, callback);
    }

    /**
     * 将购买凭证交给校验回调
     *
     * @param purchase 购买记录
     */
    public static synchronized void sendUnVerifyOrder(Purchase purchase) {
        // The method is synchronized on the class, so listener calls from concurrent consume or
        // acknowledge results run one at a time.
        Log.i(TAG, "sendUnVerifyOrder");
        try {
            // The payload carries the store signature, the purchase's original JSON and
            // product_type, for example
            // {"inapp_data_signature":…,"inapp_purchase_data":…,"product_type":1}.
            JSONObject object = new JSONObject();
            object.put("inapp_data_signature", purchase.getSignature());
            object.put("inapp_purchase_data", purchase.getOriginalJson());
            String profileType = purchase.getAccountIdentifiers().getObfuscatedProfileId();
            int type = 1;
            // The type is 2 only when the profile identifier is non-empty and not "inapp". For
            // example, "subs" gives 2 and an empty value gives 1, matching the consume rule in
            // onPurchasesUpdated.
            if (!TextUtils.isEmpty(profileType) && !profileType .equals(BillingClient.SkuType.INAPP)) {
                type = 2;
            }
            object.put("product_type", type);
            //类型（1 - 消耗型购买 2 - 订阅购买）
            mGooglePayVerifyListener.onSuccess(object.toString(), purchase.getAccountIdentifiers().getObfuscatedAccountId());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "GooglePayUtil--onPurchasesUpdated error", e);
            // JSON errors go to onFail with the exception message after "notify fail:".
            mGooglePayVerifyListener.onFail("notify fail:" + e.getMessage());
        }
    }

    public static void setGooglePayVerifyListener(GooglePayVerifyListener listener) {
        // There is one static listener, so a later call replaces the earlier one for every pending
        // callback.
        mGooglePayVerifyListener = listener;
    }
}
