/*
 * Routes fetch, show and hide requests for ads to adapters supplied by a channel provider class
 * loaded by reflection. Adapters are kept per ad type (banner, interstitial, reward and native),
 * keyed by grid name, and each public call fans out to every adapter of the relevant type. Before
 * a fetch, the slot id is written into a static field of Constant, taken either from the caller or
 * from the id store mMapProvider, which is queried by a type code. One instance is shared through
 * getInstance. Construction loads config and fills the registry; the current constructor also asks
 * HttpHandler for ad ids.
 */
package com.braletor.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.braletor.ads.adapter.BannerAdapter;
import com.braletor.ads.adapter.BaseAdapter;
import com.braletor.ads.adapter.InterAdapter;
import com.braletor.ads.adapter.NativeAdapter;
import com.braletor.ads.config.AdSdkConfig;
import com.braletor.ads.config.TrackSdkConfig;
import com.braletor.ads.network.HttpHandler;
import com.braletor.ads.provider.AdIdProvider;
import com.braletor.ads.provider.BaseProvider;
import com.braletor.ads.provider.Provider;

import java.util.HashMap;
import java.util.Map;

public class AdManager {

    /**
     * Position id that the deprecated calls hand to adapters.
     */
    private static final String DEFAULT_AD_POSITION_ID = "0";
    /**
     * Config value that switches an ad type on in the legacy constructor.
     */
    private static final String OPEN_TYPE_AD = "0";
    private BaseProvider provider;
    /**
     * Declared volatile so the double-checked locking in getInstance hands other threads a fully
     * built instance.
     */
    private static volatile AdManager sAdManager;

    /**
     * Maps each ad type to a map from grid name to adapter. initRegister creates all four inner
     * maps before any adapter is added, so get for any of the four types returns a map, possibly
     * empty.
     */
    private Map<BradedexAdType, Map<String, BaseAdapter>> providerRegister = new HashMap<>();

    private Context mContext;
    private Provider<Map> mMapProvider;

    /**
     * The three switches start false and only the legacy constructor sets them, so after the
     * five-argument constructor the no-argument fetch methods do nothing.
     */
    private boolean mOpenBannerAd = false;
    private boolean mOpenInterAd = false;
    private boolean mOpenRewardAd = false;
    private int appId = -1;
    private int platformId = -1;

    /**
     * Legacy setup: slot ids and the on/off switches come from local config. A switch equal to "0"
     * turns that ad type on. mMapProvider is the shared id store, which this path does not fill.
     */
    @Deprecated
    public AdManager(Context context) {
        this.mContext = context;
        AdSdkConfig.init(context);
        Constant.CHANNEL_AD_APP_ID = AdSdkConfig.get("platform_ad_app_id");
        Constant.CHANNEL_AD_KEY_ID = AdSdkConfig.get("platform_ad_key_id");
        Constant.CHANNEL_AD_BANNER_ID = AdSdkConfig.get("platform_ad_banner_id");
        Constant.CHANNEL_AD_INTER_ID = AdSdkConfig.get("platform_ad_inter_id");
        Constant.CHANNEL_AD_REWARD_ID = AdSdkConfig.get("platform_ad_reward_id");
        mOpenBannerAd = OPEN_TYPE_AD.equals(AdSdkConfig.get("open_banner_ad"));
        mOpenInterAd = OPEN_TYPE_AD.equals(AdSdkConfig.get("open_inter_ad"));
        mOpenRewardAd = OPEN_TYPE_AD.equals(AdSdkConfig.get("open_reward_ad"));

        initRegister();
        mMapProvider = AdIdProvider.getInstance();
    }

    public AdManager(Context context, String serverId, int appId, int platformId, AdConfigLoadListener adConfigLoadListener) {
        this.mContext = context;
        AdSdkConfig.init(context);
        TrackSdkConfig.getInstance().init(context);
        // appId and platformId are kept on the instance and also sent to HttpHandler below; the
        // open switches stay false on this path.
        this.appId = appId;
        this.platformId = platformId;
        Constant.CHANNEL_AD_APP_ID = AdSdkConfig.get("platform_ad_app_id");
        Constant.CHANNEL_AD_KEY_ID = AdSdkConfig.get("platform_ad_key_id");
        initRegister();
        mMapProvider = AdIdProvider.getInstance();
        // Banner, interstitial and reward slot ids are not read from config here; this request is
        // given the server id, app id, platform id and the caller's listener.
        HttpHandler.getInstance(context).obtainAdId(serverId, appId, platformId, adConfigLoadListener);
    }

    @Deprecated
    public static AdManager getInstance(Context context) {
        // Only the first call to either getInstance overload builds the instance. Both share
        // sAdManager, so later calls return it and ignore their arguments, including a different
        // serverId or listener.
        if (sAdManager == null) {
            synchronized (AdManager.class) {
                if (sAdManager == null) {
                    sAdManager = new AdManager(context);
                }
            }
        }
        return sAdManager;
    }

    public static AdManager getInstance(Context context, String serverId, int appId, int platformId, AdConfigLoadListener adConfigLoadListener) {
        if (sAdManager == null) {
            synchronized (AdManager.class) {
                if (sAdManager == null) {
                    sAdManager = new AdManager(context, serverId, appId, platformId, adConfigLoadListener);
                }
            }
        }
        return sAdManager;
    }

    /**
     * The four per-type maps must exist before registerAdProviders, which drops any adapter whose
     * type has no map.
     */
    private void initRegister() {
        providerRegister.put(BradedexAdType.BANNER, new HashMap<String, BaseAdapter>());
        providerRegister.put(BradedexAdType.INTER, new HashMap<String, BaseAdapter>());
        providerRegister.put(BradedexAdType.REWARD, new HashMap<String, BaseAdapter>());
        providerRegister.put(BradedexAdType.NATIVE, new HashMap<String, BaseAdapter>());
        registerAdProviders();
    }

    public void registerAdProviders() {
        Log.d("LogUtils", "AdManager--registerAdProviders");
        try {
            // The class name is com.braletor.channel.ad.provider. followed by the configured
            // lib_ad_reflex_class_name; AdStarUp loads the same name with "Init" appended. If the
            // class cannot be found, created or cast, the exception is printed and the registry
            // maps stay empty, so later fetch and show calls loop over nothing.
            provider = (BaseProvider) Class.forName("com.braletor.channel.ad.provider." + AdSdkConfig.get("lib_ad_reflex_class_name")).newInstance();
            // All four ad types are switched on in the provider before it is asked for adapters.
            provider.setAdType(true, true, true, true);
            for (BaseAdapter as : provider.register(mContext)) {
                if (providerRegister.containsKey(as.getAdType())) {
                    Map<String, BaseAdapter> mapAdapters = providerRegister.get(as.getAdType());
                    // Adapters are keyed by grid name, so of two adapters with one type and one
                    // grid name only the later stays; calling this method again replaces adapters
                    // under matching names.
                    mapAdapters.put(as.getGridName(), as);
                    Log.i("LogUtils", "register adapter:" + as);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets one listener on every adapter registered at the time of the call; adapters added by a
     * later registerAdProviders are not given it by this call.
     */
    public void setAdListener(BradedexAdListener listener) {
        for (BradedexAdType adType : providerRegister.keySet()) {
            setListener(providerRegister.get(adType), listener);
        }
    }

    private void setListener(Map<String, BaseAdapter> adapterHashMap, BradedexAdListener listener) {
        for (BaseAdapter adapter : adapterHashMap.values()) {
            adapter.setAdListener(listener);
        }
    }

    /**
     * Hands the same Activity to setUp on every registered adapter of all four types.
     */
    public void setUpAdProviders(Activity activity) {
        for (BradedexAdType adType : providerRegister.keySet()) {
            setUpAdapter(providerRegister.get(adType), activity);
        }
    }

    private void setUpAdapter(Map<String, BaseAdapter> adapterHashMap, Activity activity) {
        for (BaseAdapter adapter : adapterHashMap.values()) {
            adapter.setUp(activity);
        }
    }

    /**
     * The type codes used with mMapProvider are "2" for banner, "3" for interstitial and "1" for
     * reward, matching the fetch methods below. Returns true when the position id has an entry
     * under any of these three; native positions are not looked up.
     */
    public boolean isOpeningAd(String adPositionId) {
        Log.d("LogUtils", "AdManager--isOpeningAd");
        return mMapProvider.query("2").containsKey(adPositionId) ||
                mMapProvider.query("3").containsKey(adPositionId) ||
                mMapProvider.query("1").containsKey(adPositionId);
    }

    @Deprecated
    public void fetchBanner() {
        Log.d("LogUtils", "AdManager--fetchBanner");
        if (mOpenBannerAd) {
            fetch(BradedexAdType.BANNER, "0");
        }
    }

    @Deprecated
    public void fetchInter() {
        Log.d("LogUtils", "AdManager--fetchInter");
        if (mOpenInterAd) {
            fetch(BradedexAdType.INTER, "0");
        }
    }

    @Deprecated
    public void fetchReward() {
        Log.d("LogUtils", "AdManager--fetchReward");
        if (mOpenRewardAd) {
            fetch(BradedexAdType.REWARD, "0");
        }
    }

    /**
     * Looks up this position in the banner map (code "2"), stores the slot id in Constant and
     * fetches. An unknown position does nothing and this method gives no callback for it.
     */
    public void fetchBanner(String adPositionId) {
        Log.d("LogUtils", "AdManager--fetchBanner only adPositionId : " + adPositionId);
        BradedexAdType bradedexAdType = BradedexAdType.BANNER;
        String bradedexAdTypeCode = "2";
        Map<String, String> map = mMapProvider.query(bradedexAdTypeCode);
        if (map.containsKey(adPositionId)) {
            Constant.CHANNEL_AD_BANNER_ID = map.get(adPositionId);
            fetch(bradedexAdType, adPositionId);
        }
    }

    public void fetchInter(String adPositionId) {
        Log.d("LogUtils", "AdManager--fetchInter only adPositionId : " + adPositionId);
        BradedexAdType bradedexAdType = BradedexAdType.INTER;
        String bradedexAdTypeCode = "3";
        Map<String, String> map = mMapProvider.query(bradedexAdTypeCode);
        if (map.containsKey(adPositionId)) {
            Constant.CHANNEL_AD_INTER_ID = map.get(adPositionId);
            fetch(bradedexAdType, adPositionId);
        }
    }

    public void fetchReward(String adPositionId) {
        Log.d("LogUtils", "AdManager--fetchReward only adPositionId : " + adPositionId);
        BradedexAdType bradedexAdType = BradedexAdType.REWARD;
        String bradedexAdTypeCode = "1";
        Map<String, String> map = mMapProvider.query(bradedexAdTypeCode);
        // The position "tom" takes the slot id of the first entry the map's iterator yields and
        // fetches even when the map is empty, in which case Constant keeps its previous reward id.
        // Any other position is fetched only if it has an entry.
        if (adPositionId.equals("tom")) {
            for (String s : map.keySet()) {
                Constant.CHANNEL_AD_REWARD_ID = map.get(s);
                break;
            }
            fetch(bradedexAdType, adPositionId);
        } else if (map.containsKey(adPositionId)) {
            Constant.CHANNEL_AD_REWARD_ID = map.get(adPositionId);
            fetch(bradedexAdType, adPositionId);
        }
    }

    /**
     * These overloads take the slot id from the caller and skip mMapProvider. Because the Constant
     * fields are static, the id written last is the one in place when the adapters fetch.
     */
    public void fetchBanner(String adPositionId, String slotId) {
        Log.d("LogUtils", "AdManager--fetchBanner adPositionId : " + adPositionId);
        BradedexAdType bradedexAdType = BradedexAdType.BANNER;
        Constant.CHANNEL_AD_BANNER_ID = slotId;
        fetch(bradedexAdType, adPositionId);
    }

    public void fetchBanner(String adPositionId, String slotId, int gravity, int direction) {
        Log.d("LogUtils", "AdManager--fetchBanner adPositionId : " + adPositionId);
        BradedexAdType bradedexAdType = BradedexAdType.BANNER;
        Constant.CHANNEL_AD_BANNER_ID = slotId;
        // gravity and direction are passed unchanged to each banner adapter's fetch.
        fetch(bradedexAdType, adPositionId, gravity, direction);
    }

    public void fetchInter(String adPositionId, String slotId) {
        Log.d("LogUtils", "AdManager--fetchInter adPositionId : " + adPositionId);
        BradedexAdType bradedexAdType = BradedexAdType.INTER;
        Constant.CHANNEL_AD_INTER_ID = slotId;
        fetch(bradedexAdType, adPositionId);
    }

    public void fetchReward(String adPositionId, String slotId) {
        Log.d("LogUtils", "AdManager--fetchReward adPositionId : " + adPositionId);
        BradedexAdType bradedexAdType = BradedexAdType.REWARD;
        Constant.CHANNEL_AD_REWARD_ID = slotId;
        fetch(bradedexAdType, adPositionId);
    }

    /**
     * Native and extra-carrying interstitial requests use the adapter fetch that takes extra,
     * passing it along unchanged.
     */
    public void fetchNativeAd(String adPositionId, String codeId, String extra) {
        Log.d("LogUtils", "AdManager--fetchNativeAd adPositionId : " + adPositionId);
        BradedexAdType bradedexAdType = BradedexAdType.NATIVE;
        Constant.CHANNEL_AD_NATIVE_ID = codeId;
        fetch(bradedexAdType, adPositionId, extra);
    }

    public void fetchInterAd(String adPositionId, String codeId, String extra) {
        Log.d("LogUtils", "AdManager--fetchInterAd adPositionId : " + adPositionId);
        BradedexAdType bradedexAdType = BradedexAdType.INTER;
        Constant.CHANNEL_AD_INTER_ID = codeId;
        fetch(bradedexAdType, adPositionId, extra);
    }

    /**
     * Each of the three fetch helpers sends the request to every adapter registered for the type,
     * not to one chosen by position; the position id is only passed along.
     */
    private void fetch(BradedexAdType adType, String adPositionId) {
        Map<String, BaseAdapter> adapterHashMap = providerRegister.get(adType);
        for (BaseAdapter adapter : adapterHashMap.values()) {
            adapter.fetch(adPositionId);
        }
    }

    private void fetch(BradedexAdType adType, String adPositionId, int gravity, int direction) {
        Map<String, BaseAdapter> adapterHashMap = providerRegister.get(adType);
        for (BaseAdapter adapter : adapterHashMap.values()) {
            adapter.fetch(adPositionId, gravity, direction);
        }
    }

    private void fetch(BradedexAdType adType, String adPositionId, String extra) {
        Map<String, BaseAdapter> adapterHashMap = providerRegister.get(adType);
        for (BaseAdapter adapter : adapterHashMap.values()) {
            adapter.fetch(adPositionId, extra);
        }
    }

    @Deprecated
    public void isShowBannerAd(boolean bool) {
        Log.d("LogUtils", "AdManager--isShowBannerAd");
        Map<String, BaseAdapter> adapterHashMap = providerRegister.get(BradedexAdType.BANNER);
        for (BaseAdapter adapter : adapterHashMap.values()) {
            // Only BannerAdapter instances are told to show or hide; other adapters in the banner
            // map are skipped.
            if (adapter instanceof BannerAdapter) {
                ((BannerAdapter) adapter).showBanner(bool);
            }
        }
    }

    public void isShowBannerAd(String adPositionId, boolean bool) {
        Log.d("LogUtils", "AdManager--isShowBannerAd");
        Map<String, BaseAdapter> adapterHashMap = providerRegister.get(BradedexAdType.BANNER);
        for (BaseAdapter adapter : adapterHashMap.values()) {
            if (adapter instanceof BannerAdapter) {
                ((BannerAdapter) adapter).showBanner(bool);
            }
        }
    }

    /**
     * The deprecated banner calls always use position "0".
     */
    @Deprecated
    public void showBanner(Activity activity, int gravity) {
        Log.d("LogUtils", "AdManager--showBanner");
        Map<String, BaseAdapter> adapterHashMap = providerRegister.get(BradedexAdType.BANNER);
        for (BaseAdapter adapter : adapterHashMap.values()) {
            if (adapter instanceof BannerAdapter) {
                adapter.show(activity, gravity, DEFAULT_AD_POSITION_ID);
            }
        }
    }

    @Deprecated
    public void showBanner(Activity activity, int gravity, int offset) {
        Log.d("LogUtils", "AdManager--showBanner");
        Map<String, BaseAdapter> adapterHashMap = providerRegister.get(BradedexAdType.BANNER);
        for (BaseAdapter adapter : adapterHashMap.values()) {
            if (adapter instanceof BannerAdapter) {
                adapter.show(activity, gravity, offset, DEFAULT_AD_POSITION_ID);
            }
        }
    }

    @Deprecated
    public void showInter() {
        Log.d("LogUtils", "AdManager--showInter");
        show(BradedexAdType.INTER, DEFAULT_AD_POSITION_ID);
    }

    @Deprecated
    public void showReward() {
        Log.d("LogUtils", "AdManager--showReward");
        show(BradedexAdType.REWARD, DEFAULT_AD_POSITION_ID);
    }

    public void showBanner(Activity activity, int gravity, String adPositionId) {
        Log.d("LogUtils", "AdManager--showBanner adPositionId : " + adPositionId);
        Map<String, BaseAdapter> adapterHashMap = providerRegister.get(BradedexAdType.BANNER);
        for (BaseAdapter adapter : adapterHashMap.values()) {
            if (adapter instanceof BannerAdapter) {
                adapter.show(activity, gravity, adPositionId);
            }
        }
    }

    public void showBanner(Activity activity, int gravity, int offset, String adPositionId) {
        Log.d("LogUtils", "AdManager--showBanner adPositionId:" + adPositionId);
        Map<String, BaseAdapter> adapterHashMap = providerRegister.get(BradedexAdType.BANNER);
        for (BaseAdapter adapter : adapterHashMap.values()) {
            if (adapter instanceof BannerAdapter) {
                adapter.show(activity, gravity, offset, adPositionId);
            }
        }
    }

    public void showInter(String adPositionId) {
        Log.d("LogUtils", "AdManager--showInter");
        show(BradedexAdType.INTER, adPositionId);
    }

    public void showReward(String adPositionId) {
        Log.d("LogUtils", "AdManager--showReward adPositionId:" + adPositionId);
        show(BradedexAdType.REWARD, adPositionId);
    }

    /**
     * Shows through each NativeAdapter, passing id, extra and adPosition straight through; id is
     * the value that gets logged.
     */
    public void showNativeAd(Activity activity, String id , String extra, String adPosition) {
        Log.d("LogUtils", "AdManager--shwoNativeAd adPositionId:" + id);
        Map<String, BaseAdapter> adapterHashMap = providerRegister.get(BradedexAdType.NATIVE);
        for (BaseAdapter adapter : adapterHashMap.values()) {
            if (adapter instanceof NativeAdapter) {
                adapter.show(activity, id, extra, adPosition);
            }
        }
    }

    /**
     * Same pattern for InterAdapter instances in the interstitial map, using the two-string show
     * rather than show(adPositionId).
     */
    public void showInterAd(String id, String adPosition) {
        Log.d("LogUtils", "AdManager--showInterAd adPositionId:" + id);
        Map<String, BaseAdapter> adapterHashMap = providerRegister.get(BradedexAdType.INTER);
        for (BaseAdapter adapter : adapterHashMap.values()) {
            if (adapter instanceof InterAdapter) {
                adapter.show(id, adPosition);
            }
        }
    }

    /**
     * Shows or hides the native view on every NativeAdapter in the native map.
     */
    public void isShowNativeAd(boolean bool, String id) {
        Log.d("LogUtils", "AdManager--isShowBannerAd");
        Map<String, BaseAdapter> adapterHashMap = providerRegister.get(BradedexAdType.NATIVE);
        for (BaseAdapter adapter : adapterHashMap.values()) {
            if (adapter instanceof NativeAdapter) {
                ((NativeAdapter) adapter).showNativeView(bool);
            }
        }
    }

    /**
     * Unlike the banner and native paths, there is no instanceof check here: every interstitial or
     * reward adapter receives show(adPositionId).
     */
    private void show(BradedexAdType adType, String adPositionId) {
        Map<String, BaseAdapter> adapterHashMap = providerRegister.get(adType);
        for (BaseAdapter adapter : adapterHashMap.values()) {
            adapter.show(adPositionId);
        }

    }

    /**
     * Calls recycle on every adapter of every type, then clears the id store. The singleton and
     * the registry maps are kept, so getInstance returns this same instance afterwards.
     */
    public void recycle() {
        for (BradedexAdType adType : providerRegister.keySet()) {
            recycleAd(providerRegister.get(adType));
        }
        mMapProvider.clear();
    }

    private void recycleAd(Map<String, BaseAdapter> adapterHashMap) {
        for (BaseAdapter adapter : adapterHashMap.values()) {
            adapter.recycle();
        }
    }


}
