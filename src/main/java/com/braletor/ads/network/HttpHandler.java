/*
 * Fetches ad configuration from the backend in a chain of asynchronous requests, then stores or
 * forwards the results. obtainAdId posts the server ID, caches the returned ad IDs in the shared
 * ID provider and calls obtainAdConfig. That step records splash settings in shared preferences
 * and calls obtainPriorityConfig, which signs its request with the app key from TrackSdkConfig,
 * merges the priority and interval lists into the ad config JSON and hands the result to the
 * listener. obtainPlatformConfig is a separate request that sets the channel app ID, key and
 * splash ID in Constant. Its fallbacks come from AdSdkConfig, which, like TrackSdkConfig, returns
 * null before its init.
 */
package com.braletor.ads.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.braletor.ads.AdConfigLoadListener;
import com.braletor.ads.Constant;
import com.braletor.ads.PlatformConfigLoadListener;
import com.braletor.ads.config.AdSdkConfig;
import com.braletor.ads.config.TrackSdkConfig;
import com.braletor.ads.provider.AdIdProvider;
import com.braletor.ads.provider.Provider;
import com.braletor.ads.util.SecretUtil;
import com.braletor.ads.util.SharedPreferencesUtils;
import com.braletor.ads.util.SystemUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpHandler {

  private static volatile HttpHandler sHttpHandler;

  private Context mContext;

  /**
   * Receives each ad ID with its type and channel ad in handleResponse. It is the provider's
   * shared instance, not one owned by this handler.
   */
  private Provider<Map> mMapProvider;
  private Gson mGson;

  /**
   * Double-checked creation on a volatile field. Only the first caller's context is kept.
   */
  public static HttpHandler getInstance(Context context) {
    if (sHttpHandler == null) {
      synchronized (HttpHandler.class) {
        if (sHttpHandler == null) {
          sHttpHandler = new HttpHandler(context);
        }
      }
    }
    return sHttpHandler;
  }

  public HttpHandler(Context context) {
    this.mContext = context;
    mMapProvider = AdIdProvider.getInstance();
    mGson = new Gson();
  }

  /**
   * 获取广告位ID
   */
    public void obtainAdId(String server_id, int app_id, int platform_id, AdConfigLoadListener listener) {
        // The listener receives onSuccess only at the end of the chain, after the priority
        // request. A failure here or in obtainAdConfig gives onFail with JSON from
        // handleObtainAdConfigFail.
        Log.d("LogUtils", "HttpHandler--obtainAdId");

        JSONObject object = new JSONObject();
        try {
            object.put("server_id", server_id);
            object.put("app_version", SystemUtils.getVersionCode(mContext));
            // Seconds since the epoch, e.g. 1234567 ms gives 1234.
            object.put("client_event_time", System.currentTimeMillis() / 1000L);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String reqBody = object.toString();
        Log.e("LogUtils", "HttpHandler--obtainAdId :request: " + reqBody);

        // The app and platform IDs form the last two path segments, e.g. app 12 on platform 3 ends
        // the path in /12/3.
        Request request = new Request.Builder("https://api.ads-backend.example/v1/commonServer/adSwitch/" + app_id +"/" +platform_id)
                .method(Constant.POST)
                .addBody(reqBody)
                .build();
        NetWorkTools.getSingleCase(mContext).enqueue(request, new Callback() {
            @Override
            public void onSuccess(String response) {
                // The chain goes on even when the body held no usable data, since handleResponse
                // returns silently in that case.
                handleResponse(response);
                Log.e("LogUtils", "HttpHandler--obtainAdId : " + response);
                //获取广告配置
                obtainAdConfig(server_id, app_id, platform_id, listener);
            }

            @Override
            public void onFail(String msg, int code) {
                Log.e("LogUtils", "HttpHandler--obtainAdId error : " + msg);
                if (listener != null) {
                    String errorMsg = handleObtainAdConfigFail(code, msg);
                    listener.onFail(errorMsg);
                }
            }
        });
    }

  /**
   * 缓存广告位ID数据
   */
  private void handleResponse(String response) {
      // Expects {"data":{"<adId>":{"ad_type":..,"channel_ad":..}}}, where each key under data is
      // an ad ID. For example, {"data":{"101":{"ad_type":"4","channel_ad":"x"}}} calls
      // insert("4","101","x").
      Log.e("LogUtils", "HttpHandler--handleResponse");
    JSONObject dataObject = null;
    try {
      JSONObject object = new JSONObject(response);
      dataObject = object.getJSONObject("data");
    } catch (JSONException e) {
      e.printStackTrace();
    }
    // A body that is not JSON, or that lacks data, leaves the provider unchanged.
    if (dataObject == null) return;

    Iterator<String> iterator = dataObject.keys();
    while (iterator.hasNext()) {
      String adId = iterator.next();
      // Each entry has its own try, so an entry missing ad_type or channel_ad is skipped without
      // losing the rest.
      try {
        JSONObject object = dataObject.getJSONObject(adId);
        String type = object.getString("ad_type");
        String channelAd = object.getString("channel_ad");
        mMapProvider.insert(type, adId, channelAd);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * 获取广告配置
   */
  private void obtainAdConfig(String server_id, int app_id, int platform_id, AdConfigLoadListener listener) {
    Log.d("LogUtils", "HttpHandler--obtainAdConfig");
    Request request = new Request.Builder("https://api.ads-backend.example/v2/commonServer/getAdConfig/" + app_id + "/" + platform_id)
        .method(Constant.GET)
        .build();
    NetWorkTools.getSingleCase(mContext).enqueue(request, new Callback() {
      @Override
      public void onSuccess(String response) {
        // Splash settings are taken from this response before the priority request, which gets the
        // same raw text to merge into.
        obtainSplashConfig(server_id, response);
        //获取优先级配置
        obtainPriorityConfig(app_id, platform_id, response, listener);
      }

      @Override
      public void onFail(String msg, int code) {
        Log.e("LogUtils", "HttpHandler--obtainAdConfig error : " + msg);
        if (listener != null) {
          String errorMsg = handleObtainAdConfigFail(code, msg);
          listener.onFail(errorMsg);
        }
      }
    });
  }

  /**
   * Wraps a failure for the listener, e.g. code 500 with message "timeout" gives
   * {"code":500,"message":"timeout"}.
   */
  private String handleObtainAdConfigFail(int code, String msg) {
    JSONObject object = new JSONObject();
    try {
      object.put("code", code);
      object.put("message", msg);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return object.toString();
  }

  /**原广告id
   * 平台配置获取
   * 应用 id
   * 应用平台 id
   */
  public void obtainPlatformConfig(int appId, int platformId, PlatformConfigLoadListener listener) {

    // Form-encoded body, e.g. appId=7&platformId=2, matching the Content-Type header below.
    String reqBody = "appId=" + appId + "&platformId=" + platformId;

    Request request = new Request.Builder("https://api.ads-backend.example/v1/commonServer/getConfigData")
                        .method(Constant.POST)
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .addBody(reqBody)
                        .build();

    NetWorkTools.getSingleCase(mContext).enqueue(request, new Callback() {
        @Override
        public void onSuccess(String data) {
          try {
            Log.i("LogUtils", "obtainPlatformConfig--获取配置成功");
            JSONObject jsonObject = new JSONObject(data);

            // Each value comes from the response when its key is present, otherwise from the asset
            // file through AdSdkConfig.
            Constant.CHANNEL_AD_APP_ID = jsonObject.optString(AdSdkConfig.PLATFORM_AD_APP_ID, AdSdkConfig.get(AdSdkConfig.PLATFORM_AD_APP_ID));
            Constant.CHANNEL_AD_KEY_ID = jsonObject.optString(AdSdkConfig.PLATFORM_AD_APP_KEY, AdSdkConfig.get(AdSdkConfig.PLATFORM_AD_APP_KEY));
            Constant.CHANNEL_AD_SPLASH_ID = jsonObject.optString(AdSdkConfig.PLATFORM_AD_SPLASH_ID, AdSdkConfig.get(AdSdkConfig.PLATFORM_AD_SPLASH_ID));

            // If the body is not valid JSON, the exception is caught below and onFinish is not
            // called.
            listener.onFinish();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        @Override
        public void onFail(String msg, int code) {
          Log.e("LogUtils", "获取配置失败:" + code + "，msg:" + msg);
          // On failure all three values come from AdSdkConfig, and they are null if it was never
          // initialised.
          Constant.CHANNEL_AD_APP_ID = AdSdkConfig.get(AdSdkConfig.PLATFORM_AD_APP_ID);
          Constant.CHANNEL_AD_KEY_ID = AdSdkConfig.get(AdSdkConfig.PLATFORM_AD_APP_KEY);
          Constant.CHANNEL_AD_SPLASH_ID = AdSdkConfig.get(AdSdkConfig.PLATFORM_AD_SPLASH_ID);
          listener.onFinish();
        }
    });
    }

    /**
     * 获取开屏配置数据
     */
    private void obtainSplashConfig(String server_id, String response) {
        // Splash is marked open when any ad_type "4" entry, in a bean whose server_id matches, has
        // the current epoch second within its start_time to end_time range, ends included. For
        // example, start 100, end 200 and now 150 give true. Once true, it stays true over later
        // entries.
        boolean isOpenSplash = false;

        // Gson maps the raw ad config text. ad_position inside each bean is itself JSON text,
        // parsed below into keyed objects.
        AdConfigResponse adConfig = mGson.fromJson(response, AdConfigResponse.class);
        List<AdConfigResponse.DataBean> adConfigData = adConfig.getData();
        if (adConfigData != null && !adConfigData.isEmpty()) {
            for (AdConfigResponse.DataBean bean : adConfigData) {
                // An entry without server_id is skipped. A substring match means "1" also matches
                // "12".
                if (bean.getServer_id() != null && bean.getServer_id().contains(server_id)) {
                    JSONObject object;
                    try {
                        object = new JSONObject(bean.getAd_position());
                        Iterator<String> iterator = object.keys();
                        while (iterator.hasNext()) {
                            JSONObject obj = object.getJSONObject(iterator.next());
                            String adType = obj.optString("ad_type");
                            String subType = obj.optString("sub_type");
                            String channelAd = obj.optString("channel_ad");
                            if (adType.equals("4")) {
                                int second = (int) (System.currentTimeMillis()/1000);
                                if (second >= bean.getStart_time() && second <= bean.getEnd_time()) {
                                    isOpenSplash = true;
                                }

                                // nativeSplashId is written only for the native splash sub type,
                                // so an earlier stored ID remains when that sub type is absent.
                                if (!TextUtils.isEmpty(subType) && subType.equals(Constant.AdSubType.NATIVE_BIG_IMAGE_SPLASH.getTypeId())) { // 开屏小卡片id
                                    SharedPreferencesUtils.putSpString(mContext, "nativeSplashId", channelAd);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        Log.i("LogUtils", "obtainSplashConfig--isOpenSplash:" + isOpenSplash);
        // Written on every run, so a response with no open splash window clears an earlier true.
        SharedPreferencesUtils.putSpBoolean(mContext, "isOpenSplash", isOpenSplash);
    }

    /**
     * 获取优先级配置
     * @param app_id
     * @param platform_id
     */
  private void obtainPriorityConfig(int app_id, int platform_id, String adConfigResponse, AdConfigLoadListener listener) {
      // The signature is HMAC-SHA1, keyed with the app_key setting, over app_id followed by the
      // timestamp; e.g. app 12 at second 500 signs "12500". The same timestamp goes in
      // event_time_client, so the body carries the exact time that was signed.
      Log.d("LogUtils", "HttpHandler--obtainPriorityConfig");
      long timeStamp = System.currentTimeMillis() /1000L;
      String key = TrackSdkConfig.getInstance().get(TrackSdkConfig.APP_KEY);
      String sign = SecretUtil.hmacSHA1(key, app_id + String.valueOf(timeStamp)).trim();

      String reqBody = "";
      try {
          JSONObject object = new JSONObject();
          object.putOpt("app_id", app_id);
          object.putOpt("event_time_client", timeStamp);
          object.putOpt("signature", sign);
          // Sends the version name here, where obtainAdId sends the version code.
          object.putOpt("app_version", SystemUtils.getVersionName(mContext));
          reqBody = object.toString();
      } catch (JSONException e) {
          e.printStackTrace();
      }
      Log.d("LogUtils", "HttpHandler--obtainPriorityConfig--request:" + reqBody);

        Request request = new Request.Builder ("https://api.ads-backend.example/v2/commonServer/app-config/get-ad-config/" + app_id + "/" + platform_id)
                .method(Constant.POST)
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .addBody(reqBody)
                .build();
        NetWorkTools.getSingleCase(mContext).enqueue(request, new Callback() {
            @Override
            public void onSuccess(String response) {
                Log.d("LogUtils", "HttpHandler--obtainPriorityConfig--response:" + response);

                AdPriorityResponse priorityResponse = new Gson().fromJson(response, AdPriorityResponse.class);
                // With no data, the listener gets the ad config alone, as when the request fails.
                if (priorityResponse.getData() == null) {
                    onFail(response, -1);
                    return;
                }
                List<AdPriorityResponse.PriorityConfigs> priority_configs = priorityResponse.getData().getPriority_configs();
                List<AdPriorityResponse.IntervalConfigs> interval_configs = priorityResponse.getData().getInterval_configs();

                // If merging fails, the listener still gets the ad config text as it arrived.
                String result = adConfigResponse;
                try {
                    JSONObject object = new JSONObject(result);
                    // Gson turns a null list into "null", which JSONArray rejects. A missing list
                    // therefore skips the merge for both lists.
                    JSONArray priorityArray = new JSONArray(mGson.toJson(priority_configs));
                    JSONArray intervalArray = new JSONArray(mGson.toJson(interval_configs));

                    object.put("priority_configs", priorityArray);
                    object.put("interval_configs", intervalArray);
                    result = object.toString();
                    Log.d("LogUtils", "HttpHandler--obtainPriorityConfig--result:" + result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // 对应的原生广告开屏sub类型第一位；true为小卡片放前面
                if (priority_configs != null && priority_configs.size() > 0) {
                    for (AdPriorityResponse.PriorityConfigs priorityConfigs : priority_configs) {
                        if (priorityConfigs.getAd_type().equals("4")) {
                            List<AdPriorityResponse.Priority> priority = priorityConfigs.getPriority();
                            if (priority != null && priority.size() > 0) {
                                for (AdPriorityResponse.Priority priority1 : priority) {
                                    if (priority1.getSub_type().equals(Constant.AdSubType.NATIVE_BIG_IMAGE_SPLASH.getTypeId()) && priority1.getSort() == 1) {
                                        SharedPreferencesUtils.putSpBoolean(mContext, "showNativeSplashFirst", true);
                                        break;
                                    } else {
                                        SharedPreferencesUtils.putSpBoolean(mContext, "showNativeSplashFirst", false);
                                    }
                                }
                            }
                        }
                    }
                }

                if (listener != null) {
                    listener.onSuccess(result);
                }
            }

            // Also reached for a body without data. In either case the listener gets onSuccess
            // with the unmerged ad config, not onFail.
            @Override
            public void onFail(String msg, int code) {
                if (listener != null) {
                    listener.onSuccess(adConfigResponse);
                }
            }
        });

  }

}
