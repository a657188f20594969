/*
 * Static helpers that keep one splash dialog, copy values into SDKManager's static fields, and
 * answer queries for overseas mode, CDN host, network state and the preset URL.
 */
package game;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;

public class JSBridge {

    /**
     * Holds the latest splash; each showSplash call dismisses the previous one and replaces it.
     */
    public static SplashDialog mSplashDialog;

    /**
     * Safe to call before any splash exists. The reference is kept after dismissing.
     */
    public static void hideSplash() {
        if (mSplashDialog == null)
            return;
        mSplashDialog.dismissSplash();
    }

    /**
     * The old splash is dismissed before the new one replaces it, so at most one is shown.
     */
    public static void showSplash(Context context) {
        hideSplash();
        mSplashDialog = new SplashDialog(context);
        mSplashDialog.showSplash();
    }

    public static void bgColor(String bgColor) {
    }

    public static void loading(double progress) {
    }

    public static void setTips(JSONArray _tips) {
    }

    public static void setFontColor(String fontColor) {
    }

    public static void showTextInfo(boolean show) {
    }

    public static void _log(String msg) {
        if (Config.IsDebug)
            Log.d("JSBridge", "wym---" + msg);
    }

    public static void setEntryGame() {
        SDKManager.entryGame = true;
        _log("setEntryGame=" + SDKManager.entryGame);
    }

    public static void setGameLinkPlaying(String playing) {
        // Case-insensitive: "TRUE" or "True" give true, and any other text gives false.
        SDKManager.isPlayingGameLink = playing.toLowerCase().equals("true");
        _log("b：" + playing.toLowerCase());
        _log("isPlayingGameLink：" + SDKManager.isPlayingGameLink);
    }

    public static void setRewardAd(String posId, String channelId) {
        // These ids are read by the ad listener's showSuccess when it fetches the next reward ad.
        SDKManager.rewardAdPosId = posId;
        SDKManager.rewardAdChannelId = channelId;
    }

    public static boolean isOverseas() {
        return SDKManager.isOverseas();
    }

    /**
     * Returns the https CDN host for overseas or domestic builds.
     */
    public static String getCDN() {
        //海外
        if (SDKManager.isOverseas())
            return "https://app-cdn.overseas.example";
            //国内
        else
            return "https://app-cdn.domestic.example";
    }

    public static int getNetworkStat() {
        // Reports 1 for an open network and 0 otherwise, checked against SDKManager's stored
        // activity.
        return SDKManager.IsOpenNetwork(SDKManager.mMainActivity) ? 1 : 0;
    }

    public static String presetUrl() {
        // The same string is both logged, when debugging, and returned.
        _log(SDKManager.presetUrl.toString());
        return SDKManager.presetUrl.toString();
    }

    public static void showBannerAd(String posId) {
        SDKManager.showBannerAd(posId);
    }
}
