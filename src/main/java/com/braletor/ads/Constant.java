/*
 * Gathers the shared map keys, endpoint URLs, network names and layout gravities that the ad
 * adapters read. Most are final, but the agreement flags, the agreement URL, the HTTP strings and
 * the channel id fields are plain public statics, so any code can reassign them at runtime and
 * every later reader sees the change. BaseAdapter writes AD_TYPE into every callback map, and
 * BannerAdapter writes AD_VIEW_DATA. The LOCATION gravity array is indexed directly by the
 * location code passed to a banner show.
 */
package com.braletor.ads;

import android.view.Gravity;

public class Constant {

    public static int AGREEMENT_IS_SHOW = 1;
    public static int AGREEMENT_IS_CLOSE = 0;

    public static String URL_AGREEMENT = "http://cdn.adhost.example/";

    /**
     * Log tag that BaseAdapter uses for every fetch, show and callback message.
     */
    public static final String TAG = "LogUtils";

    //客户端事件通用字段
    public static final String PAGE_ID = "page_id";
    public static final String SWITCHS = "switchs";
    public static final String IS_COMPLETE = "is_complete";
    public static final String APP_VERSION = "app_version";
    public static final String CLIENT_EVENT_TIME = "client_event_time";
    public static final String SUB_TYPE = "sub_type";


    //广告类型
    public static final String AD_TYPE = "ad_type";
    /**
     * This holds the same key string as SUB_TYPE, so both names write to one map entry.
     */
    public static final String AD_SUB_TYPE = "sub_type";

    //广告位置id
    public static final String AD_POSITION_ID = "adPositionId";

    //ecpm和币种参数
    public static final String AD_ECPM_CURRENCY = "ad_ecpm_currency";//ecpm币种
    public static final String AD_ECPM = "ad_ecpm";
    /**
     * The key text differs from the field name; BannerAdapter stores a JSON string of the measured
     * view size here, for example {"width":720,"height":100}.
     */
    public static final String AD_VIEW_DATA = "ad_view_config";

    //error参数
    public static final String AD_ERROR_CODE = "ad_errcode";
    public static final String AD_ERROR_MSG = "ad_errmsg";

    //视频用途(激励视频 或者 插屏视频)
    public static final String AD_FEED_EXPRESS_TYPE = "ad_feed_express_type";

    //自定义开屏
    public static final String IS_OPEN_SPLASH = "isOpenSplash";
    public static final String NATIVE_SPLASH_ID = "nativeSplashId";
    public static final String SHOW_NATIVE_SPLASH_FIRST = "showNativeSplashFirst";

    //各广告sdk
    public static final String OPEN_AD_SDK = "0";
    /**
     * Kept as the strings "0" and "1", so checks against them compare text with equals, not
     * numbers.
     */
    public static final String CLOSE_AD_SDK = "1";


    //固定字符串
    public static final String STRING = "/";
    public static final String CODE = "code";
    public static final String MESSAGE = "message";
    public static final String DATA = "data";
    public static final String SERVER_ID = "server_id";
    public static final int CONNECT_TIMEOUT = 2018;


    //channel_ad key
    public static final String CHANNEL_AD = "channel_ad";
    /**
     * Lookup keys for the channel_ad group; the CHANNEL_AD_* fields below hold the values once
     * some code assigns them.
     */
    public static final String KEY_PLATFORM_AD_APP_ID = "platform_ad_app_id";
    public static final String KEY_PLATFORM_AD_KEY_ID = "platform_ad_key_id";
    public static final String KEY_PLATFORM_AD_BANNER_ID = "platform_ad_banner_id";
    public static final String KEY_PLATFORM_AD_INTER_ID = "platform_ad_inter_id";
    public static final String KEY_PLATFORM_AD_SPLASH_ID = "platform_ad_splash_id";
    public static final String KEY_PLATFORM_AD_REWARD_ID = "platform_ad_reward_id";

    /**
     * These start empty and are not final, so code that reads them before they are assigned gets
     * the empty string.
     */
    public static String CHANNEL_AD_APP_ID = "";
    public static String CHANNEL_AD_KEY_ID = "";
    public static String CHANNEL_AD_BANNER_ID = "";
    public static String CHANNEL_AD_INTER_ID = "";
    public static String CHANNEL_AD_SPLASH_ID = "";
    public static String CHANNEL_AD_REWARD_ID = "";
    public static String CHANNEL_AD_NATIVE_ID = "";

    //open ad type
    public static final String OPEN_AD = "open_ad";
    public static final String OPEN_BANNER_AD = "open_banner_ad";
    public static final String OPEN_INTER_AD = "open_inter_ad";
    public static final String OPEN_REWARD_AD = "open_reward_ad";

    public static final String NETWORK_ERROR_TIPS = "当前网络状况不佳";

    //类名包名路径
    public static final String CLASS_PACKAGE = "com.braletor.channel.ad.provider.";
    /**
     * Key for a reflected class name; CLASS_PACKAGE above ends with a dot, so appending a bare
     * class name forms a fully qualified name, e.g. CLASS_PACKAGE + "Foo".
     */
    public static final String LIB_AD_REFLEX_CLASS_NAME = "lib_ad_reflex_class_name";//反射类名

    //O7SplashManager广播
    public static final String O7_ADS_SPLASH_EVENT = "o7_ads_splash_event";
    /**
     * Values that tell a shown splash apart from a failed one, paired with the event name above.
     */
    public static final String O7_ADS_SPLASH_SHOWN = "splash-shown";
    public static final String O7_ADS_SPLASH_SHOWN_FAILED = "splash-shown-failed";

    //http
    public static String Content_Type = "Content-Type";
    /**
     * Unlike most constants here, these are not final, so reassigning one changes what every later
     * reader gets.
     */
    public static String POST = "POST";
    public static String GET = "GET";
    public static String application_json = "application/json";


    //请求地址
    public static final String URL_AD_CONFIG = "https://api.adhost.example/v2/commonServer/getAdConfig";
    /**
     * Two API versions are mixed. The ad-config, priority and agreement lookups use v2 paths, and
     * the switch and platform-config lookups use v1.
     */
    public static final String URL_AD_SWITCH = "https://api.adhost.example/v1/commonServer/adSwitch";
    public static final String URL_PLATFORM_CONFIG = "https://api.adhost.example/v1/commonServer/getConfigData";
    public static final String URL_AD_PRIORITY_CONFIG = "https://api.adhost.example/v2/commonServer/app-config/get-ad-config";
    public static final String URL_AGREEMENT_CONFIG = "https://api.adhost.example/v2/commonServer/app-config/get-agreement-config";

    //gridName相关
    public static final String GRID_AD4399 = "ad4399";//4399
    public static final String GRID_GDT = "gdt";//广点通
    public static final String GRID_XIAOMI = "xiaomi";//小米
    public static final String GRID_BAIDU = "baidu";//百度
    public static final String GRID_KUAISHOU = "kuaishou";//快手
    public static final String GRID_UC = "uc";//uc
    public static final String GRID_MOBRAIN = "mobrain";
    public static final String GRID_AD360 = "ad360";//360
    public static final String GRID_IRONSOURCE = "ironsource";//ironsource

    public static final String GRID_LENOVO = "lenovo";//联想
    public static final String GRID_OPPO = "oppo";//OPPO
    public static final String GRID_VIVO = "vivo";//vivo
    public static final String GRID_MEIZU = "meizu";//魅族
    public static final String GRID_HUAWEI = "huawei";//华为
    public static final String GRID_TOPON = "topon";//topon
    public static final String GRID_JIUMENG = "jiumeng";//久盟

    public static final String GRID_NUBIA = "nubia";//nubia
    public static final String GRID_BLACK = "black";//black
    public static final String GRID_QIANMIAN = "qianmian";//千面

    //小米主动请求广告
    public static final String XIAOMI_APPKEY = "fake_app_key";
    public static final String XIAOMI_APPTOKEN = "fake_app_token";

    //adsubtype
    public enum AdSubType {
        /**
         * Each constant carries its type id as a string, returned by getTypeId; FULL_VIDEO_INTER,
         * for instance, gives "34".
         */
        NATIVE_ICON("24"),//icon
        COMMON_IMGAE_INTER("31"),//静态插屏、全屏插屏
        NATIVE_SMALL_IMAGE_INTER("32"),//原生小图插屏
        NATIVE_BIG_IMAGE_INTER("33"),//原生大图插屏
        FULL_VIDEO_INTER("34"),//全屏视频插屏
        NATIVE_BIG_IMAGE_SPLASH("43");//大图开屏

        /**
         * Enum constructors are implicitly private, so the six constants above are the only
         * instances.
         */
        AdSubType(String typeId) {
            this.typeId = typeId;
        }

        private String typeId;

        public String getTypeId() {
            return typeId;
        }
    }

    /**
     * Shares its name with the int array below. Java keeps type names and field names apart, so
     * Constant.LOCATION[i] reaches the array while Constant.LOCATION.TOP reaches these ints.
     */
    public interface LOCATION {
        int TOP = 1;
        int CENTER = 2;
        int BOTTOM = 3;
    }

    /**
     * Indexed by location code over a 3x3 grid read row by row: 1 is top-left, 5 is centre, 8 is
     * bottom-centre and 9 is bottom-right. Index 0 holds -1 rather than a gravity, so usable codes
     * are 1 to 9, and a code outside 0 to 9 makes BannerAdapter's lookup throw
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] LOCATION = {
            -1,
            Gravity.TOP | Gravity.LEFT,
            Gravity.TOP | Gravity.CENTER_HORIZONTAL,
            Gravity.TOP | Gravity.RIGHT,
            Gravity.CENTER_VERTICAL | Gravity.LEFT,
            Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL,
            Gravity.CENTER_VERTICAL | Gravity.RIGHT,
            Gravity.BOTTOM | Gravity.LEFT,
            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
            Gravity.BOTTOM | Gravity.RIGHT
    };


}
