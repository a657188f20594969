/*
 * Wraps a single AdManager behind a shared, lazily created instance and gates every ad call on a
 * switch read from SdkConfig. The switch is fixed when that instance is first built. After that,
 * each public method logs, then returns early (false for the query) when ads are off or no manager
 * exists yet; otherwise it forwards its arguments to the matching AdManager method. One of the
 * initAd overloads must run first, since only they create the manager. setAdListener should come
 * after, because each initAd builds a new manager and no listener from an earlier manager is
 * passed to it.
 */
package com.braletor.engine_common.SdkImpl;

import android.app.Activity;

import com.braletor.ads.AdConfigLoadListener;
import com.braletor.ads.AdManager;
import com.braletor.ads.BradedexAdListener;
import com.braletor.engine_common.listener.IAdConfigLoadListener;
import com.braletor.engine_common.listener.IAdListener;
import com.braletor.engine_common.utils.LogUtils;
import com.braletor.engine_common.utils.SdkConfig;

import java.util.Map;

/**
 * 广告相关功能实现类
 */
public class AdImpl {

    /**
     * 广告sdk开关
     */
    public final String OPEN_AD_SDK = "0";

    /**
     * 广告类型--横幅
     */
    public static final String BANNER = "banner";

    /**
     * 广告类型--插屏
     */
    public static final String INTERSTITIAL = "interstitial";

    /**
     * 广告类型--激励视频
     */
    public static final String REWARD = "reward";

    /**
     * This is set once in the constructor. When it is false, every method below returns before
     * touching sAdManager, so later changes to the open_ad key have no effect on an instance that
     * already exists.
     */
    private boolean isOpenAd = false;

    /**
     * Stays null until an initAd overload runs with ads on. Each later initAd call replaces it
     * with a newly constructed manager.
     */
    private AdManager sAdManager;

    /**
     * The first check in getInstance reads this without a lock; volatile makes a write from inside
     * the synchronized block visible to that unlocked read.
     */
    private static volatile AdImpl sAdImpl;
    public AdImpl(){
        // Ads are on only when the open_ad value equals the string "0"; a missing key or any other
        // value, such as "1", leaves them off. Calling equals on the constant means a null value
        // yields false instead of throwing.
        isOpenAd = OPEN_AD_SDK.equals(SdkConfig.getInstance().getKey("open_ad"));
        LogUtils.d("AdImpl--isOpenAd : "+isOpenAd);
    }
    public static AdImpl getInstance() {
        // The outer null check skips locking once the instance exists. The inner check, inside the
        // lock, stops two threads that both saw null from each building an instance.
        if (sAdImpl == null) {
            synchronized (AdImpl.class) {
                if (sAdImpl == null) {
                    sAdImpl = new AdImpl();
                }
            }
        }
        return sAdImpl;
    }

    /**
     * 初始化广告sdk
     *
     * @param activity
     * @deprecated 该方法已做过时处理，请使用带有参数递送回广告配置信息读取结果的 {@link #initAd(Activity,String,int,int,IAdConfigLoadListener)}
     */
    @Deprecated
    public void initAd(Activity activity){
        LogUtils.d("AdImpl--initAd");
        if(!isOpenAd){
            LogUtils.d("ad function is close");
            return;
        };
        // The manager is built from the application context rather than the Activity, and the
        // Activity is only handed to setUpAdProviders. This constructor takes no config listener,
        // so config load results are not reported back to the caller.
        sAdManager = new AdManager(activity.getApplicationContext());
        sAdManager.setUpAdProviders(activity);
    }

    /**
     * 初始化广告sdk
     *
     * @param activity 用来启动广告的Activity。
     * @param serverId 广告配置的服务 id。
     * @param appId 应用 id。
     * @param platformId 应用平台 id。
     * @param listener 递送回广告配置信息读取结果的回调。
     */
    public void initAd(Activity activity, String serverId, int appId, int platformId, IAdConfigLoadListener listener){
        LogUtils.d("AdImpl--initAd");
        // With ads off, the method returns before any manager exists, so listener is never called
        // and a caller waiting on onSuccess or onFail gets no result.
        if(!isOpenAd){
            LogUtils.d("ad function is close");
            return;
        };
        // Adapts the SDK config callback to the caller's interface, passing each string through
        // unchanged. A null listener is allowed; results are then dropped here rather than treated
        // as an error.
        AdConfigLoadListener adConfigLoadListener = new AdConfigLoadListener() {
            @Override
            public void onSuccess(String s) {
                if(listener!= null){
                    listener.onSuccess(s);
                }
            }

            @Override
            public void onFail(String s) {
                if(listener!= null){
                    listener.onFail(s);
                }
            }
        };
        // Replaces any manager from an earlier initAd call, and the adapter above goes into the
        // constructor so config results reach listener.
        sAdManager = new AdManager(activity.getApplicationContext(),serverId,appId,platformId,adConfigLoadListener);
        sAdManager.setUpAdProviders(activity);
    }

    /**
     * 设置广告回调
     */
    public void setAdListener(IAdListener adListener){
        LogUtils.d("AdImpl--setAdListener");
        // These guards return silently, so a listener set before initAd, or while ads are off, is
        // discarded rather than kept for later.
        if(!isOpenAd) return;
        if(sAdManager == null){
            LogUtils.d("ad init is fail");
            return;
        }
        // A null argument is ignored, and any listener already on the manager is left in place.
        if(adListener == null) return;
        // Each callback forwards its map unchanged to the IAdListener method of the same name,
        // with no null check on the map.
        BradedexAdListener bradedexAdListener = new BradedexAdListener() {
            @Override
            public void loadSuccess(Map<Object, Object> map) {
                adListener.loadSuccess(map);
            }

            @Override
            public void loadFail(Map<Object, Object> map) {
                adListener.loadFail(map);
            }

            @Override
            public void showSuccess(Map<Object, Object> map) {
                adListener.showSuccess(map);
            }

            @Override
            public void showFail(Map<Object, Object> map) {
                adListener.showFail(map);
            }

            @Override
            public void adClosed(Map<Object, Object> map) {
                adListener.adClosed(map);
            }

            @Override
            public void adClicked(Map<Object, Object> map) {
                adListener.adClicked(map);
            }

            @Override
            public void showComplete(Map<Object, Object> map) {
                adListener.showComplete(map);
            }
        };
        // Only the current sAdManager receives this wrapper, so after another initAd call this
        // method has to be called again.
        sAdManager.setAdListener(bradedexAdListener);
    }

    /**
     * 判断广告是否正在打开
     * @return 广告是否正在打开的标识。
     */
    public boolean isOpeningAd(String sceneId){
        LogUtils.d("AdImpl--isOpeningAd");
        // Returns false both when ads are off and when initAd has not run, so callers cannot tell
        // those cases apart from no ad being open.
        if(!isOpenAd) return false;
        if(sAdManager == null){
            LogUtils.d("ad init is fail");
            return false;
        }
        return sAdManager.isOpeningAd(sceneId);
    }

    /**
     *  请求广告接口
     * @param adLocation 广告名称
     * @deprecated 该方法已做过时处理，调用后没有实际作用。
     */
    @Deprecated
    public void fetchAd(String adLocation){
        LogUtils.d("AdImpl--fetchAd");
    }

    /**
     * 展示广告接口
     * @param adType 广告类型
     * @deprecated 该方法已做过时处理，调用后没有实际作用。
     */
    @Deprecated
    public void showAd(String adType){
        LogUtils.d("AdImpl--showAd");
    }

    /**
     * 关闭广告接口
     * @param adType 广告类型
     * @deprecated 该方法已做过时处理，调用后没有实际作用。
     */
    @Deprecated
    public void closeAd(String adType){
        LogUtils.d("AdImpl--closeAd");
    }

    /**
     * Banner请求广告接口
     * @deprecated 请使用 {@link #fetchBannerAd(String)}。
     */
    @Deprecated
    public void fetchBannerAd() {
        LogUtils.d("AdImpl--fetchBanner");
        // This guard order, open switch first and then a manager present, repeats in every
        // forwarding method below, and each failure ends the call with nothing but a log line.
        if(!isOpenAd) return;
        if(sAdManager == null){
            LogUtils.d("ad init is fail");
            return;
        }
        sAdManager.fetchBanner();
    }

    /**
     * Banner请求广告接口
     * @param sceneId 需要请求广告的场景id
     */
    public void fetchBannerAd(String sceneId) {
        LogUtils.d("AdImpl--fetchBanner");
        if(!isOpenAd) return;
        if(sAdManager == null){
            LogUtils.d("ad init is fail");
            return;
        }
        sAdManager.fetchBanner(sceneId);
    }

    /**
     * Banner请求广告接口
     * @param sceneId 需要请求广告的场景id
     * @param extra 广告场景携带的附加值
     */
    public void fetchBannerAd(String sceneId, String extra) {
        LogUtils.d("AdImpl--fetchBanner");
        if(!isOpenAd) return;
        if(sAdManager == null){
            LogUtils.d("ad init is fail");
            return;
        }
        sAdManager.fetchBanner(sceneId, extra);
    }

    /**
     * Banner请求广告接口
     * @param width 广告有效宽度
     * @param height 广告有效高度
     * @param sceneId 需要请求广告的场景id
     * @param extra 广告场景携带的附加值
     */
    public void fetchBannerAd(String sceneId, String extra,int width,int height) {
        LogUtils.d("AdImpl--fetchBanner");
        if(!isOpenAd) return;
        if(sAdManager == null){
            LogUtils.d("ad init is fail");
            return;
        }
        // Width and height are passed on as given, with no range or zero checks in this class.
        sAdManager.fetchBanner(sceneId, extra,width,height);
    }
    /**
     * 显示或者隐藏Banner接口
     * @param isShow 显示或者隐藏Banner
     * @deprecated 请使用 {@link #isShowBannerAd(String,boolean)} 。
     */
    @Deprecated
    public void isShowBannerAd(boolean isShow) {
        LogUtils.d("AdImpl--isShowBannerAd");
        if(!isOpenAd) return;
        if(sAdManager == null){
            LogUtils.d("ad init is fail");
            return;
        }
        sAdManager.isShowBannerAd(isShow);
    }

    /**
     * 显示或者隐藏Banner接口
     * @param sceneId 需要请求广告的场景id
     * @param isShow 显示或者隐藏Banner
     */
    public void isShowBannerAd(String sceneId, boolean isShow) {
        LogUtils.d("AdImpl--isShowBannerAd");
        if(!isOpenAd) return;
        if(sAdManager == null){
            LogUtils.d("ad init is fail");
            return;
        }
        sAdManager.isShowBannerAd(sceneId, isShow);
    }

    /**
     * 展示Banner广告接口
     * @param activity 广告展示需要绑定到的 Activity 实例。
     * @param position 广告所展示在容器的相对位置
     * @deprecated 请使用 {@link #showBannerAd(Activity,int,String)} 。
     */
    @Deprecated
    public void showBannerAd(Activity activity, int position){
        LogUtils.d("AdImpl--showBannerAd");
        if(!isOpenAd) return;
        if(sAdManager == null){
            LogUtils.d("ad init is fail");
            return;
        }
        sAdManager.showBanner(activity, position);
    }

    /**
     * 展示Banner广告接口
     * @param activity 广告展示需要绑定到的 Activity 实例。
     * @param position 广告所展示在容器的相对位置
     * @param sceneId 需要展示广告的场景id
     */
    public void showBannerAd(Activity activity, int position,String sceneId){
        LogUtils.d("AdImpl--showBannerAd");
        if(!isOpenAd) return;
        if(sAdManager == null){
            LogUtils.d("ad init is fail");
            return;
        }
        // sceneId comes last here, whereas the fetchBannerAd overloads take it first.
        sAdManager.showBanner(activity, position,sceneId);
    }

    /**
     * 展示Banner广告接口
     * @param activity 广告展示需要绑定到的 Activity 实例。
     * @param position 广告所展示在容器的相对位置
     * @param loop 广告加载间隔
     * @deprecated 请使用 {@link #showBannerAd(Activity,int,int,String)} 。
     */
    @Deprecated
    public void showBannerAd(Activity activity, int position, int loop){
        LogUtils.d("AdImpl--showBannerAd");
        if(!isOpenAd) return;
        if(sAdManager == null){
            LogUtils.d("ad init is fail");
            return;
        }
        // loop is forwarded unchanged, and this class applies no bounds or units to it.
        sAdManager.showBanner(activity, position, loop);
    }
    /**
     * 展示Banner广告接口
     * @param activity 广告展示需要绑定到的 Activity 实例。
     * @param position 广告所展示在容器的相对位置
     * @param loop 广告加载间隔
     * @param sceneId 需要展示广告的场景id
     */
    public void showBannerAd(Activity activity, int position, int loop,String sceneId){
        LogUtils.d("AdImpl--showBannerAd");
        if(!isOpenAd) return;
        if(sAdManager == null){
            LogUtils.d("ad init is fail");
            return;
        }
        sAdManager.showBanner(activity, position, loop,sceneId);
    }

    /**
     * 请求插屏广告接口
     * @deprecated 请使用 {@link #fetchInterAd(String)}。
     */
    @Deprecated
    public void fetchInterAd() {
        LogUtils.d("AdImpl--fetchInter");
        if(!isOpenAd) return;
        if(sAdManager == null){
            LogUtils.d("ad init is fail");
            return;
        }
        sAdManager.fetchInter();
    }

    /**
     * 请求插屏广告接口
     * @param sceneId 广告场景名标识，与接入层商定。
     */
    public void fetchInterAd(String sceneId) {
        LogUtils.d("AdImpl--fetchInter");
        if(!isOpenAd) return;
        if(sAdManager == null){
            LogUtils.d("ad init is fail");
            return;
        }
        sAdManager.fetchInter(sceneId);
    }

    /**
     * 请求插屏广告接口
     * @param sceneId 广告场景名标识，与接入层商定。
     * @param extra 广告场景商定携带附加
     */
    public void fetchInterAd(String sceneId, String extra) {
        LogUtils.d("AdImpl--fetchInter");
        if(!isOpenAd) return;
        if(sAdManager == null){
            LogUtils.d("ad init is fail");
            return;
        }
        sAdManager.fetchInter(sceneId, extra);
    }

    /**
     * 请求插屏广告接口
     * @param sceneId 广告场景名标识，与接入层商定。
     * @param extra 广告场景商定携带附加
     */
    public void fetchInterAd(String sceneId, String extra,String shotId) {
        LogUtils.d("AdImpl--fetchInter");
        if(!isOpenAd) return;
        if(sAdManager == null){
            LogUtils.d("ad init is fail");
            return;
        }
        // This three-argument form calls the manager's fetchInterAd, while the shorter overloads
        // call fetchInter.
        sAdManager.fetchInterAd(sceneId, extra,shotId);
    }

    /**
     * 展示插屏广告接口
     * @deprecated 请使用{@link #showInterAd(String)}。
     */
    @Deprecated
    public void showInterAd(){
        LogUtils.d("AdImpl--showInterAd");
        if(!isOpenAd) return;
        if(sAdManager == null){
            LogUtils.d("ad init is fail");
            return;
        }
        sAdManager.showInter();
    }

    /**
     * 展示插屏广告接口
     * @param sceneId 展示广告场景名标识，与接入层商定。
     */
    public void showInterAd(String sceneId){
        LogUtils.d("AdImpl--showInterAd");
        if(!isOpenAd) return;
        if(sAdManager == null){
            LogUtils.d("ad init is fail");
            return;
        }
        sAdManager.showInter(sceneId);
    }

    /**
     * 展示插屏广告接口
     * @param sceneId 展示广告场景名标识，与接入层商定。
     * @param extra 展示广告场景商定携带的附加值
     */
    public void showInterAd(String sceneId, String extra){
        LogUtils.d("AdImpl--showInterAd");
        if(!isOpenAd) return;
        if(sAdManager == null){
            LogUtils.d("ad init is fail");
            return;
        }
        // This two-argument form calls the manager's showInterAd, while the shorter overloads call
        // showInter.
        sAdManager.showInterAd(sceneId, extra);
    }

    /**
     * 请求激励广告接口
     * @deprecated 请使用 {@link #fetchRewardAd(String)} 。
     */
    @Deprecated
    public void fetchRewardAd() {
        LogUtils.d("AdImpl--fetchReward");
        if(!isOpenAd) return;
        if(sAdManager == null){
            LogUtils.d("ad init is fail");
            return;
        }
        sAdManager.fetchReward();
    }

    /**
     * 请求激励广告接口
     * @param sceneId 请求广告场景名标识，与接入层商定。
     */
    public void fetchRewardAd(String sceneId) {
        LogUtils.d("AdImpl--fetchReward");
        if(!isOpenAd) return;
        if(sAdManager == null){
            LogUtils.d("ad init is fail");
            return;
        }
        sAdManager.fetchReward(sceneId);
    }

    /**
     * 请求激励广告接口
     * @param sceneId 请求广告场景名标识，与接入层商定。
     * @param extra 请求广告场景商定携带的附加值
     */
    public void fetchRewardAd(String sceneId, String extra) {
        LogUtils.d("AdImpl--fetchReward");
        if(!isOpenAd) return;
        if(sAdManager == null){
            LogUtils.d("ad init is fail");
            return;
        }
        sAdManager.fetchReward(sceneId, extra);
    }

    /**
     * 展示激励广告接口
     * @deprecated 请使用{@link #showRewardAd(String)}。
     */
    @Deprecated
    public void showRewardAd(){
        LogUtils.d("AdImpl--showReward");
        if(!isOpenAd) return;
        if(sAdManager == null){
            LogUtils.d("ad init is fail");
            return;
        }
        sAdManager.showReward();
    }

    /**
     * 展示激励广告接口
     * @param sceneId 需要展示广告的场景id
     */
    public void showRewardAd(String sceneId){
        LogUtils.d("AdImpl--showReward");
        if(!isOpenAd) return;
        if(sAdManager == null){
            LogUtils.d("ad init is fail");
            return;
        }
        sAdManager.showReward(sceneId);
    }
    /**
     * 请求信息流广告
     *
     * @param sceneId 场景id
     * @param extra 该场景携带参数
     * @param nativeId 广告展示资源id
     */
    public void fetchNativeAd(String sceneId,String extra,String nativeId){
        LogUtils.d("AdImpl--fetchNativeAd");
        if(!isOpenAd) return;
        if(sAdManager == null){
            LogUtils.d("ad init is fail");
            return;
        }
        sAdManager.fetchNativeAd(sceneId,extra,nativeId);
    }

    /**
     * 展示信息流广告
     *
     * @param activity 绑定生命周期的activity
     * @param position 广告所展示在容器的相对位置
     * @param nativeId 广告展示资源id
     * @param sceneId 场景id
     */
    public void showNativeAd(Activity activity,String position,String nativeId,String sceneId){
        LogUtils.d("AdImpl--showNativeAd");
        if(!isOpenAd) return;
        if(sAdManager == null){
            LogUtils.d("ad init is fail");
            return;
        }
        // position is a String here, unlike the int position taken by the banner show methods.
        sAdManager.showNativeAd(activity,position,nativeId,sceneId);
    }

    /**
     * 显示隐藏的信息流广告
     *
     * @param isShow 可见性
     * @param nativeId 广告展示资源id
     */
    public void isShowNativeAd(String nativeId,boolean isShow){
        LogUtils.d("AdImpl--isShowNativeAd");
        if(!isOpenAd) return;
        if(sAdManager == null){
            LogUtils.d("ad init is fail");
            return;
        }
        // The arguments reach the manager in the opposite order from this method's signature:
        // isShow first, then nativeId.
        sAdManager.isShowNativeAd(isShow,nativeId);
    }
    /**
     * 回收所有广告
     */
    public void recycle(){
        LogUtils.d("AdImpl--recycle");
        if(!isOpenAd) return;
        if(sAdManager == null){
            LogUtils.d("ad init is fail");
            return;
        }
        // sAdManager is not cleared after recycling, so later calls on this class still pass the
        // null check and go to the same manager.
        sAdManager.recycle();
    }
}
