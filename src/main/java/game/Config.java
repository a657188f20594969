/*
 * Mutable static settings: IsDebug gates the debug logging in JKSDKInterface and JSBridge, beside
 * overseas, CDN, version and channel values.
 */
package game;

public class Config {
    //测试
    public static boolean IsDebug = false;
    //是否海外版
    public static boolean showLogoOverseas = true;
    //CDN路径
    public static String cdn = "https://app-cdn.overseas.example";
    //游戏版本
    public static String gameVersion = "1.0.7";
    //渠道号
    public static String pid = "0";
}
