/*
 * Connects the Android activity, an SDK wrapper held in mSDKInterface and the LayaAir game engine
 * plugin, and passes results to the JavaScript side through ConchJNI.RunJS. All state is static,
 * so InitSDK and onActivityCreate must run first: later calls use mSDKInterface and mMainActivity
 * without null checks. The start-up path is OnLoadResult(0), then DownloadVersion, which fetches a
 * JSON config on a worker thread, builds presetUrl and posts handler message 3. On the main thread
 * that message runs CheckApkUpdate, which may update the APK, then InitEngine, which creates the
 * engine and starts the 3-second status timer.
 */
package game;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;
import android.webkit.ValueCallback;

import com.bradedex.track.JKSdk;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import layaair.autoupdateversion.AutoUpdateAPK;
import layaair.autoupdateversion.DialogHelper;
import layaair.game.IMarket.IPlugin;
import layaair.game.IMarket.IPluginRuntimeProxy;
import layaair.game.Market.GameEngine;
import layaair.game.browser.ConchJNI;
import layaair.game.browser.ExportJavaFunction;
import layaair.game.config.config;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKManager
{
    /**
     * Query string built by DownloadVersionLocal, starting "?appId=…", from SDK values plus every
     * key of the downloaded config except apk_update_url.
     */
    public static StringBuilder presetUrl;
    /**
     * DownloadVersionLocal copies this into mGameUrl, so it is the entry URL the engine loads.
     */
    public static String CDN = "http://stand.alone.version/index.js";
    /**
     * Sent as the language= parameter of presetUrl.
     */
    public static String language = "zh";//默认语言
    public static String versionCode = "";
    /**
     * The self-managed APK update runs only when this flag is true and APK_UPDATE_URL is
     * non-empty. APK_UPDATE_URL is filled from the config's "apk_update_url" key.
     */
    public static boolean IsHandleUpdateAPK = true;
    public static String APK_UPDATE_URL = "";

    /**
     * Created lazily by GetHandler on the main looper. Message codes are 0 clipboard write, 1
     * plugin pause, 2 plugin resume and 3 update check followed by engine start.
     */
    private static Handler mHandler;
    /**
     * Kept from the latest Pay call so that OnPayResult can hand the order data to the reporter on
     * success.
     */
    private static JSONObject mPayData;
    /**
     * Stays null until OnLoginResult runs. Background, foreground and network-state JS callbacks
     * are skipped while it is null, so the JS side is only called after login.
     */
    private static JSONObject mLoginResult;
    private static StringBuilder mGameUrl;
    public static SDKInterface mSDKInterface;
    public static Activity mMainActivity;

    /**
     * Every use is null-checked, so reporting to it is optional.
     */
    private static IReporter mThirdReporter;

    public static String rewardAdChannelId;
    public static String rewardAdPosId;

    private static IPluginRuntimeProxy mProxy;
    private static IPlugin mPlugin;
    /**
     * The first Login call always reaches the SDK. Later calls return silently when there is no
     * network.
     */
    private static boolean enteredOnce;
    private static Timer mTimer;

    /**
     * Read by the timer: if it is still false once tickCount reaches 16, the restart prompt is
     * shown.
     */
    public static boolean entryGame;

    /**
     * Request code that onActivityResult treats as a return from the network settings screen.
     */
    private static int REQ_OPEN_NETWORK_FOR_SDK = 1001;

    // 初始化
    public static void InitSDK(Context context, SDKInterface sdkInterface)
    {
        // With no interface supplied, it falls back to JKSDKInterface and initialises that here. A
        // caller-supplied interface gets no Init call from this method.
        if(sdkInterface == null) {
            sdkInterface = new JKSDKInterface();
            sdkInterface.Init(context);
        }

        mSDKInterface = sdkInterface;
    }

    static void _log(String str)
    {
        if(Config.IsDebug)
            Log.d("dbg","dbg---" + str);
    }

    private static String getGameServerURL(){
        if(Config.IsDebug){
            return "https://test-server.example:7503";
        }else {
            return "https://game-server.example";
        }
    }

    static public boolean isOverseas()
    {
        // Config.pid must be a decimal integer, or parseInt throws NumberFormatException. pid 2 or
        // 5 counts as overseas.
        int id = Integer.parseInt(Config.pid);
        return id == 2 || id == 5;
    }

    public static boolean isWhitePack(){
        // pid 0 marks the pure package that SetPurePackage selects. It skips the ID-card prompt in
        // checkTimer.
        int id = Integer.parseInt(Config.pid);
        return id == 0;
    }

    public static void SetPurePackage(){
        Config.pid = "0";
    }

    public static void SetDebugEnable(){
        Config.IsDebug = true;
    }
    public static void onActivityCreate(Activity activity, Bundle bundle)
    {
        // The activity is stored before the SDK callbacks run because later ad, login and dialog
        // calls use mMainActivity.
        mMainActivity = activity;
        mSDKInterface.onActivityCreate(activity, bundle);
        mSDKInterface.SetListeners();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.i("SDKManager", "onActivityResult " + requestCode + "->" + resultCode);

        // After returning from the settings screen opened by SettingNetwork with this tag,
        // listeners are registered again before the result is forwarded.
        if (requestCode == REQ_OPEN_NETWORK_FOR_SDK)//打开网络
        {
            mSDKInterface.SetListeners();
        }
        mSDKInterface.onActivityResult(requestCode, resultCode, data);
    }

    public static void onActivityPause()
    {
        mSDKInterface.onActivityPause();
        // JS is told about the background at once, while the engine pause is deferred 100 ms
        // through handler message 1.
        NotifyBackground();
        GetHandler().sendEmptyMessageDelayed(1, 100);
    }

    public static void onActivityResume()
    {
        mSDKInterface.onActivityResume();
        NotifyForeground();
        // Mirrors onActivityPause: JS is told immediately and the engine resumes through message 2
        // after 100 ms.
        GetHandler().sendEmptyMessageDelayed(2, 100);
    }

    public static void onActivityDestroy()
    {
        mSDKInterface.onActivityDestroy();
        // mPlugin stays null until InitEngine runs. mTimer stays null until checkTimer runs.
        if (mPlugin != null) mPlugin.game_plugin_onDestory();
        if (mTimer != null) mTimer.cancel();
    }

    public static void onActivityRestart()
    {
        mSDKInterface.onActivityRestart();
    }

    public static void onActivityStop()
    {
        mSDKInterface.onActivityStop();
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        mSDKInterface.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * 切后台、切前台
     */
    public static void NotifyForeground()
    {
        if(mLoginResult != null) {
            ConchJNI.RunJS("window.SDKManager.AppResumeCallback('')");
        }
    }

    public static void NotifyBackground()
    {
        if(mLoginResult != null) {
            ConchJNI.RunJS("window.SDKManager.AppStopCallback('')");
        }
    }

    // 初始化
    public static void Init(String s)
    {
        Log.d("SDKManager.Init", s);
        // JSONObject.quote turns the values JSON into one escaped JS string literal, so it arrives
        // in InitCallback as a single string argument.
        ConchJNI.RunJS("window.AndroidSDK.InitCallback(" + JSONObject.quote(mSDKInterface.GetValues().toString()) + ")");
    }

    // 广告
    public static void showBannerAd(String posId)
    {
        Log.d("SDKManager.showBannerAd", posId);
        JKSdk.showBannerAd(mMainActivity, 8, posId);
    }

    public static void showBannerAd(String posId, double position)
    {
        Log.d("SDKManager.showBannerAd", posId);
        // Numbers from JS arrive as double and are cut to int by the cast, for example 2.7 becomes
        // 2.
        JKSdk.showBannerAd(mMainActivity,(int)position, posId);
    }

    public static void showBannerAd(String posId, double x, double y)
    {
        Log.d("SDKManager.showBannerAd", posId);
        // Both coordinates are truncated the same way, for example x 10.9 and y 3.2 become 10 and
        // 3.
        JKSdk.showBannerAd(mMainActivity, (int) x, (int) y, posId);
    }

    public static void showPrivacyAgreement(String content)
    {
        JKSdk.showPrivacyAgreement(content);
    }

    public static void InitAd()
    {
        mSDKInterface.InitAd();
    }

    // 登录
    public static void Login()
    {
        Log.d("SDKManager.Login", "login call 0");

        // The network check applies only from the second call on, for example on a re-login after
        // a logout.
        if(enteredOnce){
            if(!IsOpenNetwork(mMainActivity)){
                return;
            }
        }

        enteredOnce = true;
        Log.d("SDKManager.Login", "login call 1");
        mSDKInterface.Login();
    }

    // 支付
    public static void Pay(String payInfo)
    {
        try
        {
            // Invalid JSON throws before the assignment, so mPayData keeps the previous order and
            // the SDK is not called.
            mPayData = new JSONObject(payInfo);
            mSDKInterface.Pay(mPayData);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    // 上报数据
    public static void Report(String reportInfo)
    {
        try
        {
            JSONObject report_data = new JSONObject(reportInfo);
            mSDKInterface.Report(report_data);
            // The SDK reports first, then the optional third-party reporter receives the same
            // parsed object.
            if(mThirdReporter != null)mThirdReporter.Report(report_data);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    // 加载游戏结果回调
    public static void OnLoadResult(int code)
    {
        // Code 0 starts the version download. Any other code shows an error dialog whose buttons
        // have no handlers, so start-up stops there.
        if(code == 0){
            DownloadVersion();
        }else {
            DialogHelper.Confirm(mMainActivity, "进入游戏失败", "SDK加载失败，请检查网络", "确认", null, "取消", null);
        }
    }

    // 支付结果回调
    public static void OnPayResult(int code,String message)
    {
        // Only success reaches the reporter, and it gets the order from the last Pay call. The JS
        // PayCallback fires for every code.
        if(code == 0)
        {
            if(mThirdReporter != null){
                mThirdReporter.OnPay(mPayData);
            }
        }
        ConchJNI.RunJS("window.SDKManager.PayCallback(" + code + ", " + JSONObject.quote(message) + ")");
    }

    // 登录结果回调
    public static void OnLoginResult(JSONObject loginData)
    {
        // Stored before anything else, which also enables the foreground, background and network
        // callbacks.
        mLoginResult = loginData;
        if(mThirdReporter != null){
            mThirdReporter.OnLogin(mLoginResult);
        }
        ConchJNI.RunJS("window.AndroidSDK.LoginCallback(" + JSONObject.quote(mLoginResult.toString()) + ")");
    }

    // 退出结果回调
    public static void OnLogoutResult(JSONObject logoutData)
    {
        if(mThirdReporter != null){
            mThirdReporter.OnLogout(logoutData);
        }
        ConchJNI.RunJS("window.SDKManager.LogoutCallback('')");
    }

    /**
     * Handler
     */

    private static void HandleMessage(Message msg)
    {
        // Clipboard writes report "0" or "1" back to JS under the SetClipboardData name.
        // removeMessages drops any other clipboard requests still queued, so a quick burst of
        // calls writes only the first.
        if(msg.what == 0){
            try{
                ClipboardManager clipboard = (ClipboardManager) mMainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(null, (String)msg.obj);
                clipboard.setPrimaryClip(clip);
                ExportJavaFunction.CallBackToJS(SDKManager.class, "SetClipboardData", "0");
            }catch (Exception e){
                ExportJavaFunction.CallBackToJS(SDKManager.class, "SetClipboardData", "1");
            }
            mHandler.removeMessages(0);
        }else if(msg.what == 1){
            if(mPlugin != null) {
                mPlugin.game_plugin_onPause();
            }
            // Removing pending code-1 messages turns a burst of pause events into a single plugin
            // pause.
            mHandler.removeMessages(1);
        }else if(msg.what == 2){
            if(mPlugin != null) {
                mPlugin.game_plugin_onResume();
            }
            mHandler.removeMessages(2);
        }else if(msg.what == 3){
            // Code 3 is posted by the download thread and moves the update check and engine start
            // onto the main thread.
            CheckApkUpdate(mMainActivity);
        }
    }

    private static Handler GetHandler()
    {
        if(mHandler == null){
            // Binding to the main looper makes every handled message run on the UI thread, even
            // when posted from the download thread.
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg)
                {
                    super.handleMessage(msg);
                    HandleMessage(msg);
                }
            };
        }
        return mHandler;
    }

    /**
     * 剪切板
     */

    public static void SetClipboardData(String str){
        // Posting through the handler means the clipboard is always touched on the main thread,
        // whatever thread JS calls from.
        Message message = new Message();
        message.what = 0;
        message.obj = str;
        GetHandler().sendMessage(message);
    }

    public static void CheckPermissions()
    {
        // The runtime request runs only on API 24 and up, and only when write storage is not yet
        // granted. Request code 1 comes back through onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 24) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
            if (mMainActivity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                String[] permissions = {
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.REQUEST_INSTALL_PACKAGES
                };
                mMainActivity.requestPermissions(permissions, 1);
            }
        }
    }

    public static void InitEngine()
    {
        // The status timer starts before the engine is created, so tick counting begins with
        // engine start.
        checkTimer();
        mProxy = new RuntimeProxy(mMainActivity);
        mPlugin = new GameEngine(mMainActivity);
        mPlugin.game_plugin_set_runtime_proxy(mProxy);
        // Options must be set before game_plugin_init. gameUrl reads mGameUrl, so
        // DownloadVersionLocal must have run first or toString throws NullPointerException.
        mPlugin.game_plugin_set_option("localize", "false");//true,false
        mPlugin.game_plugin_set_option("gameUrl", mGameUrl.toString());
        mPlugin.game_plugin_init(3);
        // The engine's view replaces the activity's whole content view.
        mMainActivity.setContentView(mPlugin.game_plugin_get_view());
        _log("gameUrl="+mGameUrl.toString());
    }

    /**
     * Changed only on the timer thread. It counts 3-second ticks toward the restart prompt at 16
     * and the ID-card check at 20.
     */
    private static int tickCount = 0;
    public static boolean isPlayingGameLink;

    public static boolean IsOpenNetwork(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true only when an active network exists and is both available and connected.
        // With no active network it returns false.
        if(connManager.getActiveNetworkInfo() != null && connManager.getActiveNetworkInfo().isAvailable() && connManager.getActiveNetworkInfo().isConnected())
            return true;
        return false;
    }

    public static void SendNetworkStat(int state){
            if(mLoginResult != null) {
                // The state is sent as the string '1' for connected or '0' for not connected.
                ConchJNI.RunJS("window.SDKManager.NetworkResult('" + state + "')");
            }
    }

    /**
     * The context must be an Activity because both buttons cast it. tag becomes the request code
     * that onActivityResult receives.
     */
    public static void SettingNetwork(Context context, final int tag){
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle("连接失败，请检查网络或与开发商联系").setMessage("是否对网络进行设置?");
        dialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                Log.i("SDKManager","on click set network");
                try{
                    String sdkVersion = android.os.Build.VERSION.SDK;
                    // Above API level 10 the standard wireless-settings action is used. Older
                    // levels open the settings component directly.
                    if(Integer.valueOf(sdkVersion).intValue() > 10) {
                        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                        Log.i("SDKManager","set network result");
                        ((Activity)context).startActivityForResult(intent,tag);
                    }
                    else {
                        Intent intent = new Intent();
                        ComponentName comp = new ComponentName("com.android.settings","com.android.settings.WirelessSettings");
                        intent.setComponent(comp);
                        intent.setAction("android.intent.action.VIEW");
                        Log.i("SDKManager","set network result");
                        ((Activity)context).startActivityForResult(intent,tag);
                    }
                }catch(Exception e) {
                    Log.i("SDKManager",e.getMessage());
                    e.printStackTrace();
                }
            }
        });
        dialog.setNegativeButton("否", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                // Choosing "否" closes the activity, ending the app screen.
                arg0.cancel();
                ((Activity)context).finish();
            }
        });
        AlertDialog alert = dialog.create();
        // Touching outside the dialog does not dismiss it, so the user has to pick a button.
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    public static void ReStartAppTip(Context context){
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle("离线启动失败").setMessage("请重启App");
        dialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                // The only button closes the activity, so the user has to start the app again.
                arg0.cancel();
                ((Activity)context).finish();
            }
        });
        AlertDialog alert = dialog.create();
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    public static void CheckApkUpdate(Context context, final ValueCallback<Integer> callback)
    {
        // With no self-managed update, the callback gets 1 right away and start-up goes on without
        // waiting.
        if(IsHandleUpdateAPK && !"".equals(APK_UPDATE_URL)){
            Log.e("0","==============Java流程 checkApkUpdate");
            new AutoUpdateAPK(context, new ValueCallback<Integer>() {
                @Override
                public void onReceiveValue(Integer version) {
                    Log.e("",">>>>>>>>>>>>>>>>>>");
                    // The version found by AutoUpdateAPK is passed on unchanged to the caller's
                    // callback.
                    callback.onReceiveValue(version);
                }
            });
        }else{
            Log.e("0","==============Java流程 checkApkUpdate 不许要自己管理update");
            callback.onReceiveValue(1);
        }
    }

    public static void CheckApkUpdate(Context context)
    {
        // The permission request does not wait for an answer: config.ini is loaded into the config
        // singleton, then the update check runs, and its callback starts the engine.
        CheckPermissions();

        InputStream is = mMainActivity.getClass().getResourceAsStream("/assets/config.ini");
        config.GetInstance().init(is);
        _log("CheckApkUpdate");
        CheckApkUpdate(context, new ValueCallback<Integer>() {
            @Override
            public void onReceiveValue(Integer s)
            {
                _log("InitEngine" );
                InitEngine();
            }
        });
    }

    public static void DownloadVersion()
    {
        _log("DownloadVersionLocal,"+CDN);
        DownloadVersionLocal();
    }

    private static void DownloadVersionLocal()
    {
        // mGameUrl is set on the calling thread before the worker starts, so it holds CDN when
        // InitEngine reads it. The fetched parameters go only to presetUrl.
        mGameUrl = new StringBuilder(CDN);
        // Network I/O runs on a worker thread because the main thread cannot do it.
        new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    // Missing app_id, platform_id, channel_id or distributor_id keys throw
                    // JSONException, which ends in the error dialog.
                    JSONObject values = mSDKInterface.GetValues();
                    String appId = values.getString("app_id");
                    // Overwriting Config.pid here changes what isOverseas and isWhitePack return
                    // from now on.
                    Config.pid = values.getString("platform_id");
                    _log("Config.pid="+Config.pid);
                    String env = "develop";
                    // For example, appId 100, pid 1, gameVersion 1.0.0 and a release build give
                    // Config.cdn + "/configsVers/100_1/1.0.0_product.json".
                    URL url = new URL(Config.cdn+"/configsVers/"+appId+"_"+Config.pid+"/"+Config.gameVersion+"_"+(Config.IsDebug ? "develop" : "product")+".json");
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    // Only the connect timeout of 6 seconds is set, so a stalled read is not
                    // limited here.
                    connection.setConnectTimeout(6000);
                    connection.setUseCaches(false);
                    connection.connect();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String line = null;
                    StringBuilder result = new StringBuilder();
                    while ((line = reader.readLine()) != null) result.append(line);
                    reader.close();
                    connection.disconnect();
                    _log("result:"+result.toString());
                    JSONObject jsonObject = new JSONObject(result.toString());
                    Iterator<String> iterator = jsonObject.keys();
                    // presetUrl is rebuilt from scratch on each download, so values from earlier
                    // runs do not build up.
                    presetUrl = new StringBuilder();
                    presetUrl.append("?appId=" + appId);
                    presetUrl.append("&pid=" + Config.pid);
                    presetUrl.append("&channelId=" + values.getString("channel_id"));
                    presetUrl.append("&distributorId=" + values.getString("distributor_id"));
                    presetUrl.append("&env=" + (Config.IsDebug ? env : "product") );
                    presetUrl.append("&language=" + language);

                    while (iterator.hasNext())
                    {
                        String key = iterator.next();
                        if("apk_update_url".equals(key)){
                            APK_UPDATE_URL = jsonObject.getString(key);
                        }else{
                            // Values are appended as plain text without URL encoding, for example
                            // {"zone":3} adds "&zone=3".
                            presetUrl.append("&" + key + "=" + jsonObject.get(key));
                        }
                    }

                    _log("CDN="+CDN);
                    _log("presetUrl="+presetUrl.toString());
                    // Handler message 3 runs CheckApkUpdate on the main thread once APK_UPDATE_URL
                    // is known.
                    GetHandler().sendEmptyMessageDelayed(3, 0);

                } catch (JSONException e)
                {
                    e.printStackTrace();
                    // Every failure path shows the load error on the UI thread through
                    // OnLoadResult(-1).
                    mMainActivity.runOnUiThread(() -> OnLoadResult(-1));
                } catch (MalformedURLException e)
                {
                    e.printStackTrace();
                    mMainActivity.runOnUiThread(() -> OnLoadResult(-1));
                } catch (IOException e)
                {
                    e.printStackTrace();
                    mMainActivity.runOnUiThread(() -> OnLoadResult(-1));
                }
            }
        }.start();
    }

    private static void DownloadVersionNetWork()
    {
        CDN = "http://game-cdn.example";

        if(CDN.indexOf(".js") > -1)
        {
            mGameUrl = new StringBuilder(CDN);
            CheckApkUpdate(mMainActivity);
        }else
            {
            new Thread()
            {
                @Override
                public void run()
                {
                    try
                    {
                        JSONObject values = mSDKInterface.GetValues();
                        boolean isDebug = Config.IsDebug;
                        String env = isDebug ? "develop" : "product";
                        String appId = values.getString("app_id");
                        Config.pid = values.getString("platform_id");

                        String versionUrlHeader;
                        if(isOverseas()){
                            versionUrlHeader = "http://global-cdn.example";
                        }else{
                            versionUrlHeader = CDN;
                        }
                        String version_url = versionUrlHeader +"/configsVers/" + appId + "_" + Config.pid + "/CUR_VERSION_" + env + ".json";
                        String game_server_url = getGameServerURL();
                        if(isOverseas()){
                            game_server_url = "https://global-server.example";
                        }
                        _log("3---versionUrl:"+version_url);
                        URL url = new URL(version_url);

                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setConnectTimeout(6000);
                        connection.setUseCaches(false);
                        connection.connect();
                        _log("4");
                        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                        String line = null;
                        StringBuilder result = new StringBuilder();
                        while ((line = reader.readLine()) != null) result.append(line);
                        reader.close();
                        connection.disconnect();
                        _log("5result:"+result.toString());

                        JSONObject jsonObject = new JSONObject(result.toString());
                        Iterator<String> iterator = jsonObject.keys();

                        mGameUrl = new StringBuilder(jsonObject.getString("cdn"));
                        mGameUrl.append("/" + jsonObject.getString("index"));
                        _log("6index:"+jsonObject.getString("index"));
                        mGameUrl.append("?appId=" + appId);
                        mGameUrl.append("&pid=" + Config.pid);
                        mGameUrl.append("&channelId=" + values.getString("channel_id"));
                        mGameUrl.append("&distributorId=" + values.getString("distributor_id"));

                        while (iterator.hasNext())
                        {
                            String key = iterator.next();
                            if("apk_update_url".equals(key)){
                                APK_UPDATE_URL = jsonObject.getString(key);
                            }else{
                                mGameUrl.append("&" + key + "=" + jsonObject.get(key));
                            }
                        }
                        mGameUrl.append("&env=" + env );
                        mGameUrl.append("&time=" + Calendar.getInstance().getTime());
                        mGameUrl.append("&serverUrl=" + game_server_url);
                        mGameUrl.append("&language=" + language);
                        mGameUrl.append("&configVersion=" + jsonObject.getString("version"));
                        _log("7mGameUrl="+mGameUrl.toString());
                        _log("8configVersion="+jsonObject.getString("version"));

                        GetHandler().sendEmptyMessageDelayed(3, 0);

                    } catch (MalformedURLException e)
                    {
                        e.printStackTrace();
                        mMainActivity.runOnUiThread(() -> OnLoadResult(-1));
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                        mMainActivity.runOnUiThread(() -> OnLoadResult(-1));
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                        mMainActivity.runOnUiThread(() -> OnLoadResult(-1));
                    }
                }
            }.start();
        }
    }

    // 每3秒上报网络状态，并按计数弹出实名认证或重启提示
    public static void checkTimer(){
        // Each call makes a new Timer and overwrites mTimer, so onActivityDestroy cancels only the
        // latest one.
        Timer timer = new Timer();
        mTimer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try{
                    // Runs first at once, then every 3 seconds, and reports 1 or 0 for network
                    // state to JS once login has happened.
                    SendNetworkStat(IsOpenNetwork(mMainActivity)?1:0);
                    // tickCount rises by one per tick until it reaches 20. After that, each tick
                    // checks whether to show the ID-card view, and the count only resets when the
                    // view is shown. It is not shown for the pure package, overseas builds or
                    // while a game link is playing.
                    if(tickCount >= 20) {
                        if(!isWhitePack() && !isOverseas()) {
                            if(mSDKInterface.isShowIDCardView()) {
                                if(!isPlayingGameLink) {
                                    mSDKInterface.showIDCardView();
                                    // Resetting to 0 starts the 20-tick cycle again, about 60
                                    // seconds until the next ID-card check.
                                    tickCount = 0;
                                }
                            }
                        }
                    }else{
                        tickCount++;
                        // The prompt fires on each tick that leaves tickCount at 16, 17, 18, 19 or
                        // 20 while entryGame is false. The first comes on the 16th tick, about 45
                        // seconds after start, and up to five can follow per cycle.
                        if(tickCount >= 16) {
                            if (!entryGame) {
                                // Dialogs need the UI thread, so the restart prompt is posted
                                // there from the timer thread.
                                mMainActivity.runOnUiThread(() -> ReStartAppTip(mMainActivity));
                            }
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }, 0, 3000);
    }
}
