/*
 * Posts a signed request for the app and platform to the pay server, then parses its data array
 * into three shared maps that link a game goods id to a channel goods id and that id to its price
 * and name. The maps are public static and never cleared, so a repeated fetch merges into earlier
 * entries. hasGetGoodsInfo is set only after a whole answer was read.
 */
package com.fennotec.sdk.utils;

import android.content.Context;

import com.braletor.ads.network.Callback;
import com.braletor.ads.network.NetWorkTools;
import com.braletor.ads.network.Request;
import com.braletor.ads.util.SecretUtil;
import com.fennotec.sdk.api.Api;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The channel's goods table, fetched once from the pay SDK server: the game's goods id to the
 * channel's goods id, and the channel goods' price and name.
 */
public class GetGoodsInfoUtils {

    public static boolean hasGetGoodsInfo;
    public static Map<String, String> goodsIdMap = new HashMap<>();
    public static Map<String, String> channelGoodsPriceMap = new HashMap<>();
    public static Map<String, String> channelGoodsNameMap = new HashMap<>();

    public static void getGoodsIdInfo(Context context, String appId, String platformId,
                                      final OnGetGoodsInfoListener listener) {
        // Seconds since the epoch; the same value goes into the body and into the signed text.
        long eventTime = System.currentTimeMillis() / 1000;
        JSONObject body = new JSONObject();
        try {
            body.put("app_id", appId);
            body.put("platform_id", platformId);
            body.put("event_time", eventTime);
            // The signed text is appId followed directly by the time: app id 12 at time 1000 gives
            // "121000".
            body.put("signature", SecretUtil.hmacSHA1(PhoneInfo.getAppKey(), appId + eventTime));
        } catch (Exception e) {
            listener.onGetGoodsInfoFail(-1, String.valueOf(e.getMessage()));
            return;
        }
        Request request = new Request.Builder(Api.URL_GOOGLE_PAY + "/goods_info/" + appId + "/" + platformId)
                .method(StringUtils.POST)
                .addBody(body.toString())
                .build();
        NetWorkTools.getSingleCase(context).enqueue(request, new Callback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONArray goods = new JSONObject(response).getJSONArray("data");
                    for (int i = 0; i < goods.length(); i++) {
                        JSONObject item = goods.getJSONObject(i);
                        String channelId = item.getString("channel_goods_id");
                        // A repeated goods_id keeps the last channel id read.
                        goodsIdMap.put(item.getString("goods_id"), channelId);
                        // optString gives "" for a missing price or name, while a missing id fails
                        // the whole answer.
                        channelGoodsPriceMap.put(channelId, item.optString("price"));
                        channelGoodsNameMap.put(channelId, item.optString("name"));
                    }
                    hasGetGoodsInfo = true;
                    listener.onGetGoodsInfoSuccess(response);
                } catch (Exception e) {
                    // Entries read before the failing item stay in the maps, and the flag keeps
                    // its old value.
                    listener.onGetGoodsInfoFail(-1, String.valueOf(e.getMessage()));
                }
            }

            @Override
            public void onFail(String msg, int code) {
                listener.onGetGoodsInfoFail(code, msg);
            }
        });
    }

    public interface OnGetGoodsInfoListener {
        void onGetGoodsInfoSuccess(String msg);

        void onGetGoodsInfoFail(int code, String msg);
    }
}
