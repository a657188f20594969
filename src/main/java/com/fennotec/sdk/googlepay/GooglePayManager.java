/*
 * Sits between the SDK facade and the billing code. It checks that the Play services package is
 * installed, maps the game's product id to a channel id and price, and posts a signed order to the
 * pay server. When the server accepts the order, it starts the billing flow in GooglePayUtil with
 * the server's order id. The static context, network client and Gson are set by init, which must
 * run before any other method. Server failures go to GooglePayUtil's verify listener.
 */
package com.fennotec.sdk.googlepay;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.fennotec.sdk.GooglePaySDK;
import com.braletor.ads.network.Callback;
import com.braletor.ads.network.NetWorkTools;
import com.braletor.ads.network.Request;
import com.braletor.ads.util.SecretUtil;
import com.fennotec.sdk.api.Api;
import com.fennotec.sdk.bean.Order;
import com.fennotec.sdk.bean.OrderResponse;
import com.fennotec.sdk.utils.GetGoodsInfoUtils;
import com.fennotec.sdk.utils.PhoneInfo;
import com.fennotec.sdk.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

public class GooglePayManager {
    public static Context mContext;
    private static int RC_REQUEST = 10001;
    private static NetWorkTools mApi;
    private static Gson mGson;

    public static void init(Context context) {
        Log.d("LogUtils", "GooglePayManager--init");
        mContext = context;
        mApi = NetWorkTools.getSingleCase(context);
        mGson = new GsonBuilder()
                .disableHtmlEscaping()
                .create();
        GooglePayUtil.init(context);
    }

    /**
     * 判断是否安装对应的APP
     * @param context 上下文参数
     * @param strPackageName 包名
     */
    protected static boolean isHaveGooglePlay(Context context, String strPackageName) {
        // Collects every installed package name and tests membership. A null package list gives an
        // empty name list and so returns false.
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String packName = pinfo.get(i).packageName;
                pName.add(packName);
            }
        }
        return pName.contains(strPackageName);
    }

    /**
     * 执行 購買
     *
     * @param activity     Activity
     * @param iapId        商品 id
     * @param productType  购买方式：1 - 消耗型购买 2 - 订阅购买
     * @param orderId      服务器订单号 服务器生成
     * @param cpOrderId    第三方商户的游戏订单号|透传信息
     * @param currencyAmount RealCurrencyAmount
     */
    public static synchronized void launchPurchase(Activity activity, String iapId, String productType,
                                      String orderId, String cpOrderId, int currencyAmount) {
        Log.i("Phone", "launchPurchase----activity:" + activity.getPackageName());
        // This path goes straight to the billing flow without the order-server request. When the
        // package is missing, only a toast is shown and no listener callback fires.
        Boolean isHaveGoogleService = isHaveGooglePlay(mContext, StringUtils.GOOGLE_PLAY_SERVICE_PACKEGE_NAME);
        if (isHaveGoogleService){
            launchPurchaseFlow(activity, iapId, productType, orderId, cpOrderId, currencyAmount);
        }else{
            Toast.makeText(mContext, " not install GooglePlay && GooglePlayService", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取渠道要上传的 商品ID
     * @param activity
     * @param order
     */
    public static void getGoodsInfo(Activity activity, Order order) {
        // Goods info is fetched once through GetGoodsInfoUtils, and later calls reuse its cached
        // maps. On a fetch failure nothing happens: no order is sent and no callback fires.
        if (!GetGoodsInfoUtils.hasGetGoodsInfo) {
            GetGoodsInfoUtils.getGoodsIdInfo(mContext, PhoneInfo.getAppId(), PhoneInfo.getPlatformId(),
                    new GetGoodsInfoUtils.OnGetGoodsInfoListener() {
                        @Override
                        public void onGetGoodsInfoSuccess(String msg) {
                            replace(activity, order);
                        }

                        @Override
                        public void onGetGoodsInfoFail(int code, String msg) {

                        }
                    });
        } else {
            replace(activity, order);
        }

    }

    /**
     * 替换商品id
     * @param activity
     * @param order
     */
    private static void replace(Activity activity, Order order) {
        // 替换渠道商品Id
        if (!GetGoodsInfoUtils.goodsIdMap.isEmpty()){
            Log.i("LogUtils", "渠道商品ID不为空");
            // If the id is missing from the map, the order keeps its own iapId.
            order.setIapId(GetGoodsInfoUtils.goodsIdMap.getOrDefault(order.getIapId(), order.getIapId()));
            try {
                // 替换渠道商品价格
                if (!GetGoodsInfoUtils.channelGoodsPriceMap.isEmpty()){
                    // The price lookup uses the already replaced id. A missing entry makes
                    // Integer.valueOf throw, and the catch then keeps the order's old amount and
                    // goods name.
                    order.setRealCurrencyAmount(Integer.valueOf(GetGoodsInfoUtils.channelGoodsPriceMap.get(order.getIapId())));
                    order.setGoodsName(GetGoodsInfoUtils.channelGoodsNameMap.get(order.getIapId()));
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("LogUtils", "替换渠道商品价格出错，商品ID为：" + order.getIapId());
            }
            Log.i("LogUtils", "替换后的商品ID为：" + order.getIapId());
            Log.i("LogUtils", "替换后的商品价格为：" + order.getRealCurrencyAmount());
            sendOrderReq(activity, order);
        }else {
            // With an empty id map no order request is sent and no listener callback fires.
            Log.i("LogUtils", "渠道商品ID为空");
        }
    }

    /**
     * 请求 服务器下单接口
     *
     * @param activity Activity
     * @param order    {@link Order}
     */
    public static void sendOrderReq(Activity activity, Order order) {
        order.setAccountType(GooglePaySDK.mUser.getAccountType());
        order.setAccountName(GooglePaySDK.mUser.getAccountName());
        order.setEventId(118);
        // Event time is in whole seconds, for example 123456789 ms becomes 123456.
        long eventTime = System.currentTimeMillis() / 1000;
        order.setEventTime(eventTime);
        // The signed string is the app id followed by the seconds timestamp; for example, app id
        // 12 at time 1000 gives "121000". SecretUtil.hmacSHA1 computes the signature from the app
        // key and that string, and the result is trimmed.
        String signTemp = String.valueOf(PhoneInfo.getAppId()) + String.valueOf(eventTime);
        order.setSignature(SecretUtil.hmacSHA1(PhoneInfo.getAppKey(), signTemp).trim());

        String reqData = mGson.toJson(order);
        Log.d("LogUtils", "sendOrderReq--url:https://api.paysdk.example ");
        Log.d("LogUtils", "sendOrderReq--reqData:" + reqData);

        // The Authorization header carries the access token of GooglePaySDK.mUser, and the body is
        // the Gson JSON of the order.
        Request request = new Request.Builder(Api.URL_GOOGLE_PAY)
                .method(StringUtils.POST)
                .addHeader("Authorization", "Bearer " + GooglePaySDK.mUser.getAccessToken())
                .addBody(reqData)
                .build();
        Log.d("LogUtils", "sendOrderReq--request:" + request.toString());


        mApi.enqueue(request, new Callback() {
            @Override
            public void onSuccess(String body) {
                // The response's server-created order id is attached to the billing flow. It comes
                // back with the finished purchase as the second argument to the verify listener.
                OrderResponse orderResponse = mGson.fromJson(body, OrderResponse.class);
                OrderResponse.Data orderResponseData = orderResponse.getData();
                String orderId = orderResponseData.getOrderId();
                // Product type is fixed at "1", so this path always takes the one-time (consume)
                // branch in GooglePayUtil.
                launchPurchaseFlow(activity, order.getIapId(), "1", orderId, order.getCpOrderId(), order.getServerId());
            }

            @Override
            public void onFail(String des, int code) {
                // Order failures go to the listener set with setPayListener, which must be
                // assigned before this path runs.
                GooglePayUtil.mGooglePayVerifyListener.onFail(des);
            }
        });
    }

    private synchronized static void launchPurchaseFlow(Activity activity, String iapId, String productType,
                                           String orderId, String cpOrderId,
                                           Integer currencyAmount) {
        // Both entry paths, the direct launchPurchase and the order-server callback, end here
        // before the billing code.
        GooglePayUtil.buyProduct(activity, iapId, productType, orderId, cpOrderId, currencyAmount);
    }

    public static void consumeHistoryPurchases() {
        // Consumption of one-time products is started before acknowledgement of subscriptions.
        // Both finish in asynchronous billing callbacks.
        GooglePayUtil.consumeHistoryPurchases();
        GooglePayUtil.acknowledgeHistoryPurchases();
    }
}
