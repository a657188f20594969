/*
 * Manages the SDK's login session as a process-wide singleton. On creation it restores a cached
 * login record from preferences, registers itself on EventBus2 and, when the network is up, either
 * activates the device or sends the app-initialisation request. The guest, account, third-party
 * and token-refresh flows each build a signed JSON request and send it through LocalStorage. On
 * success they copy the reply into the shared static userInfo, rewrite the OauthData JSON under
 * the "oauth" key and post result tags on the event bus. The loginType field selects which
 * OauthData account list is saved or cleared, and TOKEN_SURVIVAL_TIME holds the token deadline in
 * Unix seconds.
 */
package com.evlato.sdk.oauth;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.quanorix.firebaselib.login.FacebookLoginer;
import com.quanorix.firebaselib.login.GoogleLoginer;
import com.quanorix.firebaselib.login.TwitterLoginer;
import com.evlato.sdk.TrackSDK;
import com.evlato.sdk.api.ApiPaths;
import com.evlato.sdk.api.LocalStorage;
import com.evlato.sdk.config.ApiEndpoints;
import com.evlato.sdk.eventbus.EventBus2;
import com.evlato.sdk.eventbus.Subscribe;
import com.evlato.sdk.eventbus.ThreadMode;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.evlato.sdk.model.bean.AbTestHolder;
import com.evlato.sdk.model.bean.account.AbTestRequest;
import com.evlato.sdk.model.bean.account.AccountInfo;
import com.evlato.sdk.model.bean.account.GuestAccount;
import com.evlato.sdk.model.bean.account.GuestRequest;
import com.evlato.sdk.model.bean.account.LoginParams;
import com.evlato.sdk.model.bean.account.LoginRequest;
import com.evlato.sdk.model.bean.account.OauthData;
import com.evlato.sdk.model.bean.account.ThirdLoginRequest;
import com.evlato.sdk.model.bean.device.ActivationRequest;
import com.evlato.sdk.network.NetworkCallback;
import com.evlato.sdk.network.NetworkChecker;
import com.evlato.sdk.network.Request;
import com.evlato.sdk.role.SessionManager;
import com.evlato.sdk.tracker.SdkSettings;
import com.evlato.sdk.ui.activity.WebBrowsingActivity;
import com.evlato.sdk.ui.activity.WebViewActivity;
import com.evlato.sdk.utils.Crypto;
import com.evlato.sdk.utils.DeviceUtils;
import com.evlato.sdk.utils.JsonUtils;
import com.evlato.sdk.utils.LogUtils;
import com.evlato.sdk.utils.SpHelper;
import com.evlato.sdk.utils.TimeUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Mixes per-instance state (loginType, loggedIn, singleLogin, pendingLoginType) with static state
 * (oauthData, userInfo, cipher, accountList) that other SDK code can read through the static
 * fields and getters without holding the instance.
 */
public class OAuthManager {

    private static OAuthManager instance;
    /**
     * Application context rather than the caller's Activity, so the long-lived singleton does not
     * keep an Activity reachable.
     */
    private Context appContext;
    private Gson gson;
    private LocalStorage storage;
    public static String sessionId = "";
    /**
     * init prefixes this with DeviceUtils.getFilePrefix() and an underscore when the singleton is
     * built.
     */
    public static String fileTag = "file";

    //登录类型：guest 游客登录  third 第三方登录  其余为账号登录
    private String loginType = "guest";
    /**
     * In-memory copy of the cached login record. loadOauthData replaces it with the parsed "oauth"
     * JSON when one exists, and it is re-serialised to that key whenever an account list changes.
     */
    public static OauthData oauthData = new OauthData();
    /**
     * Read from the "single" preference. When true, a failed token refresh for a guest logs the
     * same guest in again instead of doing a full local logout.
     */
    public boolean singleLogin = false;
    private boolean needsInit = true;
    /**
     * handleLoginResponse uses this to encrypt the plaintext password before it is stored in
     * userInfo and the cache.
     */
    public static Crypto cipher;
    /**
     * True once a cached record was found or saveOauthData has run. autoLogin uses it to choose
     * between restoring a session and showing dialog 0.
     */
    public boolean loggedIn = false;
    /**
     * Replaced by a copy of the bound accounts from the latest third-party reply that carried a
     * list. A reply without one leaves it unchanged, and it stays null until the first such reply.
     */
    private static List<AccountInfo> accountList;
    /**
     * The one shared record of the current user. Being final, it is only ever mutated through
     * saveUserInfo or its setters, so the reference returned by getUserInfo always reflects the
     * latest state.
     */
    private static final LoginParams userInfo = new LoginParams();

    /**
     * -1 means no caller-supplied source. doLoginAnonymous(Integer) sets it, postLoginSuccess
     * attaches it to the next loginSuccess event and resets it, and a token refresh clears it
     * first.
     */
    private int pendingLoginType = -1;

    /**
     * Private so instances come only from getInstance. Because init runs here, building the
     * singleton already reads the cache and may start network requests.
     */
    private OAuthManager(Context context) {
        this.appContext = context.getApplicationContext();
        this.storage = LocalStorage.getInstance(appContext);
        init();
    }

    /**
     * 最近一次第三方登录返回的绑定账号列表
     */
    public static List<AccountInfo> getAccountList() {
        // May return null if no third-party reply has yet carried a bound-account list.
        return accountList;
    }

    /**
     * Lazily builds the singleton on the first call. Later calls ignore their Context argument.
     */
    public static OAuthManager getInstance(Context context) {
        if (instance == null) {
            instance = new OAuthManager(context);
        }
        return instance;
    }

    /**
     * gson must be assigned before loadOauthData parses the cached JSON. The start time is
     * recorded before any request is sent. A device that has never been activated sends the
     * activation request, and its success chains into initializeApp; an activated device goes
     * straight to initializeApp. Without network neither request is sent here.
     */
    private void init() {
        String single = SpHelper.getString(appContext, "single");
        // This registers the instance on the event bus, so the methods annotated with @Subscribe receive
        // posted events on the main thread.
        EventBus2.getDefault().register(this);
        // Only the exact string "1" enables single-login; a missing preference leaves it false.
        singleLogin = single != null && single.equals("1");
        gson = JsonUtils.getGson();
        cipher = new Crypto("YOUR_CIPHER_KEY");
        fileTag = DeviceUtils.getFilePrefix() + "_" + fileTag;
        loadOauthData();
        SdkSettings.setStartTime(TimeUtils.currentUnixSeconds());
        if (NetworkChecker.getInstance(appContext).isAvailable()) {
            if (SpHelper.getBoolean(appContext, "isActivation")) {
                initializeApp();
            } else {
                activateDevice();
            }
        }

    }

    /**
     * Any non-empty cached JSON counts as logged in, even when its token has expired, because
     * expiry is checked later in autoLogin. loginType is copied from the record so later saves and
     * clears target the same account list.
     */
    private void loadOauthData() {
        String data = readOauthCache();
        if (!TextUtils.isEmpty(data)) {
            loggedIn = true;
            oauthData = gson.fromJson(data, OauthData.class);
            loginType = oauthData.getLoginType();
        } else {
            loggedIn = false;
        }
    }

    /**
     * Copies the first cached account of the list named by the cached login type (guest, bradedex
     * or third) into userInfo. It refreshes by token only if that account has a token and the
     * stored deadline is still ahead. For example, deadline 5000 and now 4000 calls refreshLogin,
     * while now 5000 takes the fallback. The fallback clears bind flags, signs out of Google and
     * Facebook, and then shows dialog 2 for third-party users or starts an anonymous login.
     */
    public void autoLogin(Activity activity) {
        if (loggedIn) {
            String token = "";
            // Guest entries always get account type 1, the same type every guest flow in this
            // class sends.
            if (oauthData.getLoginType().equals("guest") && oauthData.getGuestAccounts() != null && oauthData.getGuestAccounts().size() > 0) {
                loginType = "guest";
                GuestAccount account = oauthData.getGuestAccounts().get(0);
                token = account.getToken();
                userInfo.setUserName(account.getUserName());
                userInfo.setPassword(account.getPassword());
                userInfo.setAccountType(1);
            } else if (oauthData.getLoginType().equals("bradedex") && oauthData.getPlatformAccounts() != null && oauthData.getPlatformAccounts().size() > 0) {
                loginType = "bradedex";
                LoginParams loginParams = oauthData.getPlatformAccounts().get(0);
                token = loginParams.getToken();
                userInfo.setUserName(loginParams.getUserName());
                userInfo.setAccountType(loginParams.getAccountType());
            } else if (oauthData.getLoginType().equals("third") && oauthData.getThirdAccounts() != null && oauthData.getThirdAccounts().size() > 0) {
                loginType = "third";
                LoginParams loginParams = oauthData.getThirdAccounts().get(0);
                token = loginParams.getToken();
                userInfo.setUserName(loginParams.getUserName());
                userInfo.setAccountType(loginParams.getAccountType());
                userInfo.setAccountName(loginParams.getAccountName());
                userInfo.setOpenId(loginParams.getOpenId());
            }
            // If no branch matched, because a list is empty or the type is unknown, token stays
            // empty and this falls to the fallback path.
            if (!TextUtils.isEmpty(token) && SpHelper.getLong(appContext, "TOKEN_SURVIVAL_TIME") > TimeUtils.currentUnixSeconds()) {
                userInfo.setToken(token);
                refreshLogin(activity);
            } else {
                clearBindInfo();
                signOutSocial(activity);
                // loginType here may still be the cached value from loadOauthData even when none
                // of the branches above matched.
                if (loginType != null && loginType.equals("third")) {
                    openDialog(activity, 2);
                } else {
                    doLoginAnonymous();
                }
            }
        } else {
            openDialog(activity, 0); //未登录过,显示未没有缓存账号的窗口
        }
    }

    /**
     * dialog_id is handed to WebBrowsingActivity in the extras. This class opens 0 when nothing is
     * cached and 2 when a third-party session cannot be restored.
     */
    public void openDialog(Activity activity, int dialog_id) {
        Bundle args = new Bundle();
        args.putInt("dialog_id", dialog_id);
        WebBrowsingActivity.start(activity, args);
    }

    /**
     * ratio is a percentage, so 80 becomes 0.8f in the ratio extra. The orientation extra is added
     * only for landscape or portrait, so an undefined orientation leaves the key out.
     */
    public void openWebView(Activity activity, String webUrl, int ratio) {
        Bundle args = new Bundle();
        args.putString("webUrl", webUrl);

        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            args.putInt("orientation", Configuration.ORIENTATION_LANDSCAPE);
        } else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            args.putInt("orientation", Configuration.ORIENTATION_PORTRAIT);
        }

        float screenFraction = (float) ratio / 100;
        Log.i("LogUtils", "屏占比：" + screenFraction);
        args.putFloat("ratio", screenFraction);
        WebViewActivity.start(activity, args);
    }

    //应用初始化
    public void initializeApp() {

        LoginRequest request = new LoginRequest();

        String action = "app_initialization";
        int type = 111;

        request.setAction(action);
        request.setType(type);
        long timestamp = TimeUtils.currentUnixSeconds();
        request.setTimestamp(timestamp);
        // Every request in this class is signed the same way. App id and Unix-seconds timestamp
        // are joined as decimal text (id 12 and time 5000 give "125000"), signed with Crypto.sign
        // and the app key, and trimmed of surrounding whitespace.
        String sign = String.valueOf(DeviceUtils.getAppId()) + String.valueOf(timestamp);
        String uuidSign = Crypto.sign(DeviceUtils.getAppKey(), sign);
        uuidSign = uuidSign.trim();
        request.setSign(uuidSign);
        needsInit = false;
        // json obj to json string
        String jsonString = gson.toJson(request);
        Request httpRequest = new Request.RequestBuilder(ApiPaths.APP_INIT_URL)
                .key(ApiEndpoints.REQUEST_KEY)
                .body(jsonString)
                .build();


        storage.request(httpRequest, new NetworkCallback() {
            @Override
            public void onSuccess(String rsp) {
                //must to do nothing
            }

            @Override
            public void onFailure(String errMsg, int errCode) {
            }
        });
    }

    /**
     * 设备激活
     */
    public void activateDevice() {

        ActivationRequest request = new ActivationRequest();

        String action = "activation";
        int type = 130;

        request.setType(type);
        request.setAction(action);

        long timestamp = TimeUtils.currentUnixSeconds();
        request.setTimestamp(timestamp);

        String sign = String.valueOf(DeviceUtils.getAppId()) + String.valueOf(request.getTimestamp());
        String uuidSign = Crypto.sign(DeviceUtils.getAppKey(), sign);
        uuidSign = uuidSign.trim();
        request.setSign(uuidSign);

        request.setUserName(userInfo.getUserName());
        request.setAccountType(userInfo.getAccountType());

        String jsonString = gson.toJson(request);
        Request httpRequest = new Request.RequestBuilder(ApiPaths.DEVICE_ACTIVATE_URL).key(ApiEndpoints.REQUEST_KEY).body(jsonString).build();
        storage.request(httpRequest, new NetworkCallback() {
            @Override
            public void onSuccess(String rsp) {
                // The flag must be written before initializeApp so that a restart during
                // initialisation does not activate again.
                SpHelper.putBoolean(appContext, "isActivation", true);
                initializeApp();
            }

            @Override
            public void onFailure(String errMsg, int errCode) {
            }

            ;
        });
    }

    /**
     * 匿名登录
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void doLoginAnonymous() {
        LogUtils.d("doLoginAnonymous");
        userInfo.setLoginType("guest");
        userInfo.setAccountType(1);
        loginType = "guest";
        if (oauthData.getGuestAccounts() == null || oauthData.getGuestAccounts().size() == 0) {
            registerGuest();// 注册一个游客账号并登录
        } else {// 账号池有游客账号 直接登录
            GuestAccount account = oauthData.getGuestAccounts().get(0);
            userInfo.setUserName(account.getUserName());
            userInfo.setPassword(account.getPassword());
            loginGuestAccount();
        }

    }

    /**
     * 注册游客账号
     */
    public void registerGuest() {
        SdkSettings.setLoggedIn(false);

        GuestRequest request = new GuestRequest();
        int accountType = 1;
        String action = "account_register";
        int type = 101;

        request.setAccountType(accountType);
        request.setAction(action);
        request.setType(type);
        final long timestamp = TimeUtils.currentUnixSeconds();
        request.setTimestamp(timestamp);

        String sign = String.valueOf(DeviceUtils.getAppId()) + String.valueOf(timestamp);
        String uuidSign = Crypto.sign(DeviceUtils.getAppKey(), sign);
        uuidSign = uuidSign.trim();
        request.setSign(uuidSign);
        String jsonString = gson.toJson(request);
        Request httpRequest = new Request.RequestBuilder(ApiPaths.REGISTER_ANONYMOUS_URL).key(ApiEndpoints.REQUEST_KEY).body(jsonString).build();
        storage.registerGuest(httpRequest, new NetworkCallback() {
            @Override
            public void onSuccess(String rsp) {
                GuestAccount guestAccount = gson.fromJson(rsp, GuestAccount.class);

                long tokenTime = timestamp + guestAccount.getExpiresIn();
                SpHelper.putLong(appContext, "TOKEN_SURVIVAL_TIME", tokenTime);
                // Must precede saveOauthData, which builds the cached guest entry from userInfo
                // rather than from the reply.
                saveUserInfo("guest",
                        1,
                        guestAccount.getUserName(),
                        guestAccount.getPassword(),
                        guestAccount.getToken(),
                        guestAccount.getUid(),
                        "", "", "");
                saveOauthData();
                postLoginAccountSuccess();
            }

            @Override
            public void onFailure(String errMsg, int errCode) {
                // Failure posts both the account-level and the general failure event with the same
                // code and message.
                postLoginAccountFail(errCode, errMsg);
                postLoginFail(errCode, errMsg);
            }

        });
    }

    /**
     * 账号注册
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void registerAccount(LoginParams params) {
        userInfo.setPassword(params.getPassword());
        userInfo.setUserName(params.getUserName());
        userInfo.setAccountType(params.getAccountType());
        SdkSettings.setLoggedIn(false);

        LoginRequest request = new LoginRequest();

        int accountType = params.getAccountType();
        String username = params.getUserName();
        String password = params.getPassword();
        password = Crypto.digest(password);
        String action = "account_register";
        int type = 101;

        request.setAccountType(accountType);
        request.setUserName(username);
        request.setPassword(password);
        request.setAction(action);
        request.setType(type);
        final long timestamp = TimeUtils.currentUnixSeconds();
        request.setTimestamp(timestamp);

        String sign = String.valueOf(DeviceUtils.getAppId()) + String.valueOf(timestamp);
        String uuidSign = Crypto.sign(DeviceUtils.getAppKey(), sign);
        uuidSign = uuidSign.trim();
        request.setSign(uuidSign);
        String jsonString = gson.toJson(request);
        Request httpRequest = new Request.RequestBuilder(ApiPaths.REGISTER_ACCOUNT_URL).key(ApiEndpoints.REQUEST_KEY).body(jsonString).build();
        storage.registerAccount(httpRequest, new NetworkCallback() {
            @Override
            public void onSuccess(String rsp) {
                handleLoginResponse(rsp);
                postLoginAccountSuccess();
            }

            @Override
            public void onFailure(String errMsg, int errCode) {
                postLoginAccountFail(errCode, errMsg);
                postLoginFail(errCode, errMsg);
            }
        });
    }

    /**
     * 账号登录
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginAccount(LoginParams params) {
        userInfo.setPassword(params.getPassword());
        userInfo.setUserName(params.getUserName());
        userInfo.setAccountType(params.getAccountType());
        SdkSettings.setLoggedIn(false);

        LoginRequest request = new LoginRequest();
        int accountType = params.getAccountType();
        String username = params.getUserName();
        String password = params.getPassword();
        password = Crypto.digest(password);
        String action = "account_login";
        int type = 102;

        request.setAccountType(accountType);
        request.setUserName(username);
        request.setPassword(password);
        request.setAction(action);
        request.setType(type);
        final long timestamp = TimeUtils.currentUnixSeconds();
        request.setTimestamp(timestamp);

        String sign = String.valueOf(DeviceUtils.getAppId()) + String.valueOf(timestamp);
        String uuidSign = Crypto.sign(DeviceUtils.getAppKey(), sign);
        uuidSign = uuidSign.trim();
        request.setSign(uuidSign);
        String jsonString = gson.toJson(request);
        Request httpRequest = new Request.RequestBuilder(ApiPaths.LOGIN_ACCOUNT_URL).key(ApiEndpoints.REQUEST_KEY).body(jsonString).build();
        storage.loginAccount(httpRequest, new NetworkCallback() {
            @Override
            public void onSuccess(String rsp) {
                handleLoginResponse(rsp);
                postLoginAccountSuccess();
            }

            @Override
            public void onFailure(String errMsg, int errCode) {
                postLoginAccountFail(errCode, errMsg);
                postLoginFail(errCode, errMsg);
            }
        });
    }

    /**
     * 第三方登录
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginThirdAccount(final LoginParams params) {
        LogUtils.d("loginThirdAccount:");
        int accountType = params.getAccountType();
        userInfo.setUserName(null);
        userInfo.setAccountType(accountType);
        userInfo.setAccountName(params.getAccountName());
        JsonObject param = new JsonObject();
        param.addProperty("access_token", params.getThirdToken());
        param.addProperty("openid", params.getOpenId());
        param.addProperty("account_name", params.getAccountName());

        ThirdLoginRequest request = new ThirdLoginRequest();


        String action = "account_login";
        int type = 102;
        request.setAccountType(accountType);
        request.setAction(action);
        request.setType(type);
        final long timestamp = TimeUtils.currentUnixSeconds();
        request.setTimestamp(timestamp);
        String sign = String.valueOf(DeviceUtils.getAppId()) + String.valueOf(timestamp);
        String uuidSign = Crypto.sign(DeviceUtils.getAppKey(), sign);
        uuidSign = uuidSign.trim();
        request.setSign(uuidSign);

        // Raw JSON in extraParams replaces the built params object entirely. Gson throws if that
        // string is not valid JSON.
        if (!TextUtils.isEmpty(params.getExtraParams()))
            request.setParams(gson.fromJson(params.getExtraParams(), JsonObject.class));
        else
            request.setParams(param);

        String jsonStr = gson.toJson(request);
        Request httpRequest = new Request.RequestBuilder(ApiPaths.THIRD_ACCOUNT_LOGIN_URL)
                .addHeader("Authorization", "Bearer " + userInfo.getToken())
                .key(ApiEndpoints.REQUEST_KEY)
                .body(jsonStr).build();
        storage.loginThird(httpRequest, new NetworkCallback() {
            @Override
            public void onSuccess(String response) {
                // Account name, login type and open id are copied from the request onto the parsed
                // reply, so handleLoginResponse stores them.
                LoginParams loginParams = gson.fromJson(response, LoginParams.class);
                loginParams.setAccountName(params.getAccountName());
                loginParams.setLoginType("third");
                loginParams.setOpenId(params.getOpenId());
                if (loginParams.getBindAccounts() != null) {
                    // A copy is stored, so later changes to the reply's list do not reach
                    // accountList.
                    accountList = new ArrayList<>(loginParams.getBindAccounts());
                }

                // On an account change nothing is cached yet. The reply, with the requested
                // account type, is posted under isAccoutChangeShow, and accoutChangeSumbit
                // finishes the login from that object.
                if (loginParams.isAccountChanged()) {
                    loginParams = loginParams.setAccountType(params.getAccountType());
                    EventBus2.getDefault().post(loginParams, "isAccoutChangeShow");
                } else {
                    loginType = "third";
                    String rsp = gson.toJson(loginParams);
                    handleLoginResponse(rsp);
                    if (loginParams.getBindAccounts() != null && loginParams.getBindAccounts().size() > 0) {

                        // Types 5 and 6 record Google and Facebook bindings with their names;
                        // other types are ignored. Existing bind flags are not reset first on this
                        // path.
                        for (AccountInfo info : loginParams.getBindAccounts()) {
                            if (info.getType() == 5) {
                                SpHelper.putInt(appContext, "bind_google", 5);
                                SpHelper.putString(appContext, "bind_google_name", info.getName());
                            }
                            if (info.getType() == 6) {
                                SpHelper.putInt(appContext, "bind_facebook", 6);
                                SpHelper.putString(appContext, "bind_facebook_name", info.getName());
                            }
                        }
                    }
                    postLoginAccountSuccess();
                }
            }

            @Override
            public void onFailure(String errMsg, int errCode) {
                // This flow posts the general failure before the account-level one, the reverse of
                // the other flows.
                postLoginFail(errCode, errMsg);
                postLoginAccountFail(errCode, errMsg);
            }
        });
    }

    /**
     * 游客登录
     */
    public void loginGuestAccount() {

        GuestRequest request = new GuestRequest();
        String username = userInfo.getUserName();
        String password = userInfo.getPassword();
        int accountType = 1;
        String action = "account_login";
        int type = 102;

        request.setUserName(username);
        request.setPassword(password);
        request.setAccountType(accountType);
        request.setAction(action);
        request.setType(type);
        final long timestamp = TimeUtils.currentUnixSeconds();
        request.setTimestamp(timestamp);

        String sign = String.valueOf(DeviceUtils.getAppId()) + String.valueOf(timestamp);
        String uuidSign = Crypto.sign(DeviceUtils.getAppKey(), sign);
        uuidSign = uuidSign.trim();
        request.setSign(uuidSign);
        String jsonString = gson.toJson(request);
        Request httpRequest = new Request.RequestBuilder(ApiPaths.LOGIN_ANONYMOUS_URL)
                .key(ApiEndpoints.REQUEST_KEY)
                .body(jsonString)
                .build();

        SdkSettings.setLoggedIn(false);
        storage.loginGuest(httpRequest, new NetworkCallback() {
            @Override
            public void onSuccess(String rsp) {
                LoginParams loginParams = gson.fromJson(rsp, LoginParams.class);

                long tokenTime = timestamp + loginParams.getExpiresIn();
                SpHelper.putLong(appContext, "TOKEN_SURVIVAL_TIME", tokenTime);
                // The cached name and password are taken from the list, while the new token and
                // uid come from the reply.
                GuestAccount guestAccount = oauthData.getGuestAccounts().get(0);
                saveUserInfo("guest",
                        1,
                        guestAccount.getUserName(),
                        guestAccount.getPassword(),
                        loginParams.getToken(),
                        loginParams.getUid(),
                        "", "", "");
                saveOauthData();
                postLoginAccountSuccess();
                // After the login events it broadcasts the register action with login_type
                // bradedex, the same broadcast refreshLogin sends.
                Bundle args = new Bundle();
                args.putString("login_type", "bradedex");
                TrackSDK.postBroadcast("com.bradedex.action.register", args);
            }

            @Override
            public void onFailure(String errMsg, int errCode) {
                // A failed guest login empties the cached guest list, so the next anonymous login
                // registers a new guest.
                clearOauthAccounts();
                postLoginAccountFail(errCode, errMsg);
                postLoginFail(errCode, errMsg);
            }
        });
    }

    /**
     * 使用缓存的Token重新登录，失败时清除登录记录
     */
    public void refreshLogin(final Activity activity) {

        LoginRequest request = new LoginRequest();
        String token = userInfo.getToken();
        int accountType = userInfo.getAccountType();
        String username = userInfo.getUserName();

        String action = "account_login";
        int type = 102;

        request.setToken(token);
        request.setAccountType(accountType);
        request.setUserName(username);
        request.setAction(action);
        request.setType(type);
        final long timestamp = TimeUtils.currentUnixSeconds();
        request.setTimestamp(timestamp);

        String sign = String.valueOf(DeviceUtils.getAppId()) + String.valueOf(timestamp);
        String uuidSign = Crypto.sign(DeviceUtils.getAppKey(), sign);
        uuidSign = uuidSign.trim();
        request.setSign(uuidSign);

        String jsonString = gson.toJson(request);

        Request httpRequest = new Request.RequestBuilder(ApiPaths.REFRESH_TOKEN_URL)
                .addHeader("Authorization", "Bearer  " + token)
                .body(jsonString)
                .key(ApiEndpoints.REQUEST_KEY)
                .build();
        storage.loginByToken(httpRequest, new NetworkCallback() {
            @Override
            public void onSuccess(String rsp) {
                // Cleared before postLoginSuccess, so a refresh's loginSuccess event carries
                // source -1.
                pendingLoginType = -1;
                LoginParams loginParams = gson.fromJson(rsp, LoginParams.class);
                saveUserInfo(userInfo.getMode(),
                        userInfo.getAccountType(),
                        userInfo.getUserName(),
                        userInfo.getPassword(),
                        userInfo.getToken(),
                        loginParams.getUid(),
                        "",
                        userInfo.getAccountName(),
                        userInfo.getOpenId());

                postLoginSuccess(loginType, userInfo.getUserName(), userInfo.getAccountType(), userInfo.getUid(), userInfo.getToken(), userInfo.getOpenId());


                postLoginAccountSuccess();
                // Only a positive lifetime moves the deadline; zero leaves the previous
                // TOKEN_SURVIVAL_TIME in place.
                if (loginParams.getExpiresIn() > 0)
                    SpHelper.putLong(appContext, "TOKEN_SURVIVAL_TIME", TimeUtils.currentUnixSeconds() + loginParams.getExpiresIn());

                Bundle args = new Bundle();
                args.putString("login_type", "bradedex");
                TrackSDK.postBroadcast("com.bradedex.action.register", args);
            }

            @Override
            public void onFailure(String errMsg, int errCode) {
                // With single-login on, a guest whose refresh fails has its token dropped but
                // keeps name and password, then logs in again with them. Every other case clears
                // the session for the current loginType and signs out of social providers. It then
                // shows dialog 2 for third, or starts an anonymous login only when an activity was
                // passed.
                postLoginAccountFail(errCode, errMsg);
                postLoginFail(errCode, errMsg);
                if (singleLogin && loginType.equals("guest")) {
                    postLogoutSuccess();
                    clearGuestLogin();
                    clearBindInfo();
                    loginGuestAccount();
                } else {
                    logoutLocal();
                    signOutSocial(activity);
                    if (loginType != null && loginType.equals("third")) {
                        openDialog(activity, 2);
                    } else {
                        if (activity != null)
                            doLoginAnonymous();
                    }
                }
            }
        });
    }


    /**
     * 登出
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void logout() {
        LoginRequest request = new LoginRequest();
        String token = userInfo.getToken();
        int accountType = userInfo.getAccountType();
        String username = userInfo.getUserName();
        String action = "account_logout";
        int type = 103;

        request.setToken(token);
        request.setAccountType(accountType);
        request.setUserName(username);
        request.setAction(action);
        request.setType(type);
        final long timestamp = TimeUtils.currentUnixSeconds();
        request.setTimestamp(timestamp);

        String sign = String.valueOf(DeviceUtils.getAppId()) + String.valueOf(timestamp);
        String uuidSign = Crypto.sign(DeviceUtils.getAppKey(), sign);
        uuidSign = uuidSign.trim();
        request.setSign(uuidSign);

        String jsonString = gson.toJson(request);

        Request httpRequest = new Request.RequestBuilder(ApiPaths.LOGOUT_URL)
                .addHeader("Authorization", "Bearer  " + token)
                .body(jsonString)
                .key(ApiEndpoints.REQUEST_KEY)
                .build();

        storage.logout(httpRequest, new NetworkCallback() {
            @Override
            public void onSuccess(String rsp) {
                postLogoutAccount();
                signOutThirdParty();
                logoutLocal();
            }

            @Override
            public void onFailure(String errMsg, int errCode) {
                //上传失败，也需要登出
                postLogoutAccount();
                postLoginFail(errCode, errMsg);
                signOutThirdParty();
                logoutLocal();
            }
        });
    }

    /**
     * Acts only for third-party sessions while a current activity exists, and chooses the provider
     * by account type as noted below; any other type does nothing. Exceptions from the provider
     * libraries are caught and printed so logout continues.
     */
    private void signOutThirdParty() {
        try {
            if (loginType.equals("third") && TrackSDK.sCurrentActivity.get() != null) {
                int loginKind = userInfo.getAccountType();//5 Google 6 Facebook 7 Twitter
                switch (loginKind) {
                    case 5:
                        new GoogleLoginer().signOut(TrackSDK.sCurrentActivity.get());
                        break;
                    case 6:
                        new FacebookLoginer().signOut(TrackSDK.sCurrentActivity.get());
                        break;
                    case 7:
                        new TwitterLoginer().signOut(TrackSDK.sCurrentActivity.get());
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared success step for account, third-party and confirmed account-change logins. The
     * deadline is now plus expires_in, so now 2000 and expires_in 7200 give 9200. The cached
     * password is cipher's encryption of userInfo's plaintext password, or null when there is none
     * or encryption throws. Account type and user name come from userInfo; token, uid, access
     * token, account name and open id come from the reply.
     */
    public void handleLoginResponse(String rsp) {
        final long timestamp = TimeUtils.currentUnixSeconds();
        LoginParams loginParams = gson.fromJson(rsp, LoginParams.class);
        long tokenTime = timestamp + loginParams.getExpiresIn();
        SpHelper.putLong(appContext, "TOKEN_SURVIVAL_TIME", tokenTime);
        String encryptedPassword = null;
        try {
            if (!TextUtils.isEmpty(userInfo.getPassword()))
                encryptedPassword = cipher.encrypt(userInfo.getPassword());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A response without a login type is treated as a platform ("bradedex") login. This also
        // switches the manager's current loginType, which then decides which cache list
        // saveOauthData updates.
        if (TextUtils.isEmpty(loginParams.getMode())) {
            loginType = "bradedex";
            loginParams.setLoginType(loginType);
        }
        int type = userInfo.getAccountType();
        saveUserInfo(loginParams.getMode(),
                type,
                userInfo.getUserName(),
                encryptedPassword,
                loginParams.getToken(),
                loginParams.getUid(),
                loginParams.getAccessToken(),
                loginParams.getAccountName(),
                loginParams.getOpenId());
        saveOauthData();
    }

    /**
     * Raw JSON of the cached OauthData, as written by saveOauthData and the clear methods.
     */
    public String readOauthCache() {
        return SpHelper.getString(appContext, "oauth");
    }

    /**
     * The guest branch replaces the whole guest list with one entry built from userInfo. The
     * bradedex and third branches first remove the first earlier entry with the same user name or
     * account name, then insert the current account at index 0, so index 0 is the latest login. A
     * null or unknown loginType changes no list but still rewrites the cache and posts
     * loginSuccess.
     */
    public void saveOauthData() {
        loggedIn = true;
        if (loginType != null && loginType.equals("guest")) {

            List<GuestAccount> accounts = new LinkedList<>();
            GuestAccount account = new GuestAccount();
            account.setToken(userInfo.getToken());
            account.setUserName(userInfo.getUserName());
            account.setPassword(userInfo.getPassword());
            accounts.add(account);

            oauthData.setGuestAccounts(accounts);
            oauthData.setLoginType("guest");
        } else if (loginType != null && loginType.equals("bradedex")) {
            oauthData.setLoginType("bradedex");
            // An existing list is modified in place, so the setter below only matters for a newly
            // created list.
            List<LoginParams> oauthDataList = oauthData.getPlatformAccounts();
            LoginParams loginInfo = null;
            if (oauthDataList != null && oauthDataList.size() > 0) {
                removePlatformAccount(userInfo.getUserName());
                loginInfo = createPlatformAccount();
                oauthDataList.add(0, loginInfo);
            } else {
                oauthDataList = new LinkedList<>();
                loginInfo = createPlatformAccount();
                oauthDataList.add(0, loginInfo);
            }
            oauthData.setPlatformAccounts(oauthDataList);
        } else if (loginType != null && loginType.equals("third")) {
            oauthData.setLoginType("third");
            List<LoginParams> oauthDataList = oauthData.getThirdAccounts();

            LoginParams loginInfo = null;
            if (oauthDataList != null && oauthDataList.size() > 0) {
                removeThirdAccount(userInfo.getAccountName());
                loginInfo = createThirdAccount();
                oauthDataList.add(0, loginInfo);
            } else {
                oauthDataList = new LinkedList<>();
                loginInfo = createThirdAccount();
                oauthDataList.add(0, loginInfo);
            }
            oauthData.setThirdAccounts(oauthDataList);
        }
        String json = gson.toJson(oauthData);
        SpHelper.putString(appContext, "oauth", json);

        postLoginSuccess(loginType, userInfo.getUserName(), userInfo.getAccountType(), userInfo.getUid(), userInfo.getToken(), userInfo.getOpenId());
    }

    /**
     * 清除登录记录
     */
    public void logoutLocal() {
        try {
            if (loginType.equals("bradedex")) {
                clearPlatformLogin();
            } else if (loginType.equals("guest")) {
                clearGuestLogin();
            } else if (loginType.equals("third")) {
                clearThirdLogin();
            }

            SessionManager.getInstance().clearRoles();
            clearBindInfo();
            postLogoutSuccess();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * -1 and an empty name mean unbound; the login flows write 5 or 6 and the bound name into
     * these same keys.
     */
    private void clearBindInfo() {
        SpHelper.putInt(appContext, "bind_google", -1);
        SpHelper.putInt(appContext, "bind_facebook", -1);

        SpHelper.putString(appContext, "bind_google_name", "");
        SpHelper.putString(appContext, "bind_facebook_name", "");
    }

    /**
     * Uses the loginers held by TrackSDK when present and signs out of both Google and Facebook,
     * whichever one was used.
     */
    private void signOutSocial(Activity activity) {
        if (TrackSDK.getGoogleLoginer() != null) {
            TrackSDK.getGoogleLoginer().signOut(activity);
        }
        if (TrackSDK.getFacebookLoginer() != null) {
            TrackSDK.getFacebookLoginer().signOut(activity);
        }
    }

    /**
     * Blanks token, uid, access token and open id in userInfo while keeping the account name. It
     * then blanks token and open id of every cached third-party entry with that account name and
     * stamps its login time, so autoLogin later finds no token and shows dialog 2. The cache is
     * rewritten only when the list is non-empty.
     */
    private void clearThirdLogin() {
        // Passing null to setLoginState clears the state.
        DeviceUtils.setLoginState(null);
        saveUserInfo(userInfo.getMode(), userInfo.getAccountType(), userInfo.getUserName(), userInfo.getPassword(), "", "", "", userInfo.getAccountName(), "");
        List<LoginParams> oauthDataList = oauthData.getThirdAccounts();
        if (oauthDataList != null && oauthDataList.size() > 0) {
            for (LoginParams loginInfo : oauthDataList) {
                if (loginInfo.getAccountName().equals(userInfo.getAccountName())) {
                    loginInfo.setLoginTime(System.currentTimeMillis());
                    loginInfo.setAccountName(userInfo.getAccountName());
                    loginInfo.setToken("");
                    loginInfo.setOpenId("");
                }
            }
            String json = gson.toJson(oauthData);
            SpHelper.putString(appContext, "oauth", json);
        }
    }

    /**
     * Same pattern for the bradedex list, matched by user name and skipping entries without one;
     * here the account name in userInfo is also blanked.
     */
    public void clearPlatformLogin() {
        DeviceUtils.setLoginState(null);
        saveUserInfo(userInfo.getMode(), userInfo.getAccountType(), userInfo.getUserName(), userInfo.getPassword(), "", "", "", "", "");
        List<LoginParams> oauthDataList = oauthData.getPlatformAccounts();
        if (oauthDataList != null && oauthDataList.size() > 0) {
            for (LoginParams loginInfo : oauthDataList) {
                if (!TextUtils.isEmpty(loginInfo.getUserName())) {
                    if (loginInfo.getUserName().equals(userInfo.getUserName())) {
                        loginInfo.setLoginTime(System.currentTimeMillis());
                        loginInfo.setUserName(userInfo.getUserName());
                        loginInfo.setToken("");
                    }
                }
            }
            String json = gson.toJson(oauthData);
            SpHelper.putString(appContext, "oauth", json);
        }
    }

    /**
     * Removes at most the first entry whose user name equals loginId and reports whether one was
     * found. Returning right after the removal stops the for-each loop from continuing over the
     * changed list.
     */
    private boolean removePlatformAccount(String loginId) {
        List<LoginParams> oauthDataList = oauthData.getPlatformAccounts();
        if (oauthDataList != null && oauthDataList.size() > 0) {
            for (LoginParams loginInfo : oauthDataList) {
                if (loginInfo.getUserName().equals(loginId)) {
                    oauthDataList.remove(loginInfo);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same as removePlatformAccount, matched on account name instead of user name.
     */
    private boolean removeThirdAccount(String loginId) {
        List<LoginParams> oauthDataList = oauthData.getThirdAccounts();
        if (oauthDataList != null && oauthDataList.size() > 0) {
            for (LoginParams loginInfo : oauthDataList) {
                if (loginInfo.getAccountName().equals(loginId)) {
                    oauthDataList.remove(loginInfo);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Overwrites all nine userInfo fields in one chain; callers pass empty strings to clear
     * fields. The loginType parameter shadows the field, so it reaches only userInfo and never
     * changes the manager's own loginType.
     */
    public void saveUserInfo(String loginType, int accountType, String userName, String password,
                             String token, String uid, String accessToken, String accountName, String openId) {
        userInfo.setLoginType(loginType).setUserName(userName).setPassword(password).setUid(uid).setToken(token).setAccountType(accountType).setAccessToken(accessToken).setAccountName(accountName).setOpenId(openId);
    }

    /**
     * Reduces the guest list to one entry holding the first guest's name and password without a
     * token. A later doLoginAnonymous then logs in with those credentials instead of registering a
     * new guest.
     */
    public void clearGuestLogin() {
        DeviceUtils.setLoginState(null);
        saveUserInfo(userInfo.getMode(), userInfo.getAccountType(), userInfo.getUserName(), userInfo.getPassword(), "", "", "", "", "");
        List<GuestAccount> oauthDataList = oauthData.getGuestAccounts();
        GuestAccount account = new GuestAccount();
        account.setUserName(oauthDataList.get(0).getUserName());
        account.setPassword(oauthDataList.get(0).getPassword());
        oauthData.getGuestAccounts().clear();
        oauthData.getGuestAccounts().add(account);
        String json = gson.toJson(oauthData);
        SpHelper.putString(appContext, "oauth", json);
    }

    /**
     * Snapshot of userInfo for the bradedex list. Unlike createThirdAccount it stores no login
     * type, account name or open id. Login time is in milliseconds, while token deadlines are in
     * seconds.
     */
    private LoginParams createPlatformAccount() {
        LoginParams loginParams = new LoginParams();
        loginParams = loginParams.setUserName(userInfo.getUserName())
                .setPassword(userInfo.getPassword())
                .setToken(userInfo.getToken())
                .setAccountType(userInfo.getAccountType())
                .setUid(userInfo.getUid())
                .setAccessToken(userInfo.getAccessToken())
                .setLoginTime(System.currentTimeMillis());
        return loginParams;
    }

    /**
     * Full snapshot of userInfo for the third-party list, including the account name and open id
     * that autoLogin reads back on restore.
     */
    private LoginParams createThirdAccount() {
        LoginParams loginParams = new LoginParams();
        loginParams = loginParams.setLoginType(userInfo.getMode())
                .setUserName(userInfo.getUserName())
                .setPassword(userInfo.getPassword())
                .setToken(userInfo.getToken())
                .setAccountType(userInfo.getAccountType())
                .setUid(userInfo.getUid())
                .setAccessToken(userInfo.getAccessToken())
                .setLoginTime(System.currentTimeMillis())
                .setAccountName(userInfo.getAccountName())
                .setOpenId(userInfo.getOpenId());
        return loginParams;
    }

    /**
     * Publishes the login under the loginSuccess tag with the pending source attached, then resets
     * that source so it applies to one success only. The uid is also stored as bind_open_id.
     */
    private void postLoginSuccess(String loginType, String uname, int accountType, String uid, String token, String openId) {
        LoginParams params = new LoginParams()
                .setLoginType(loginType)
                .setUserName(uname)
                .setAccountType(accountType)
                .setUid(uid)
                .setToken(token)
                .setOpenId(openId)
                .setLoginSource(pendingLoginType);

        SpHelper.putString(appContext, "bind_open_id", uid);
        EventBus2.getDefault().post(params, "loginSuccess");
        pendingLoginType = -1;
    }

    private void postLogoutSuccess() {
        EventBus2.getDefault().postTag("logoutSuccess");
    }

    /**
     * The code and message travel in a LoginParams under loginFail; postLoginAccountFail uses the
     * same shape under its own tag.
     */
    private void postLoginFail(int code, String errMsg) {
        LoginParams params = new LoginParams(code, errMsg);
        EventBus2.getDefault().post(params, "loginFail");
    }

    private void postLoginAccountSuccess() {
        EventBus2.getDefault().postTag("loginAccountSuccess");
    }

    private void postLoginAccountFail(int code, String errMsg) {
        LoginParams params = new LoginParams(code, errMsg);
        EventBus2.getDefault().post(params, "loginAccountFail");
    }

    private void postLogoutAccount() {
        EventBus2.getDefault().postTag("logoutAccount");
    }

    /**
     * Returns the live shared object, so a caller's changes affect later requests and cache
     * writes.
     */
    public static LoginParams getUserInfo() {
        return userInfo;
    }

    /**
     * Empties the guest list in place and rewrites the cache; the platform and third-party lists
     * are kept.
     */
    private void clearOauthAccounts() {
        DeviceUtils.setLoginState(null);
        oauthData.getGuestAccounts().clear();
        String json = gson.toJson(oauthData);
        SpHelper.putString(appContext, "oauth", json);
    }

    //==============================接收事件，不要混淆=======================

    //账号该缓存后，账号缓存交互界面的确定回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void accoutChangeSumbit(LoginParams loginParams) {
        LogUtils.d("accoutChangeSumbit");
        loginType = "third";
        String rsp = gson.toJson(loginParams);
        handleLoginResponse(rsp);
        clearBindInfo();
        if (loginParams.getBindAccounts() != null && loginParams.getBindAccounts().size() > 0) {
            for (AccountInfo info : loginParams.getBindAccounts()) {
                if (info.getType() == 5) {
                    SpHelper.putInt(appContext, "bind_google", 5);
                    SpHelper.putString(appContext, "bind_google_name", info.getName());
                }
                if (info.getType() == 6) {
                    SpHelper.putInt(appContext, "bind_facebook", 6);
                    SpHelper.putString(appContext, "bind_facebook_name", info.getName());
                }
            }
        }
        postLoginAccountSuccess();
    }

    //匿名登录
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void doLoginAnonymous(Integer type) {
        LogUtils.d("doLoginAnonymous--type:" + type);
        pendingLoginType = type;
        doLoginAnonymous();
    }

    /**
     * Signs a request with the current uid and sends it through NetworkChecker rather than
     * LocalStorage. Success and failure both post the same holder under getABTestVersionCallBack,
     * carrying either the response body or the error message.
     */
    public void requestAbTestVersions() {
        final AbTestHolder<Object> abTestResult = new AbTestHolder<>();
        AbTestRequest request = new AbTestRequest();
        request.setUid(getUserInfo().getUid());
        final long timestamp = TimeUtils.currentUnixSeconds();
        request.setTimestamp(timestamp);
        String sign = String.valueOf(DeviceUtils.getAppId()) + String.valueOf(timestamp);
        String uuidSign = Crypto.sign(DeviceUtils.getAppKey(), sign);
        uuidSign = uuidSign.trim();
        request.setSign(uuidSign);
        String jsonStr = JsonUtils.getGson().toJson(request);
        Request httpRequest = new Request.RequestBuilder("https://api.abtest.example/v1/ab-test/list-versions")
                .key(ApiEndpoints.REQUEST_KEY)
                .body(jsonStr).build();
        NetworkChecker.getInstance(appContext).enqueue(httpRequest, new NetworkCallback() {
            @Override
            public void onSuccess(String rsp) {
                abTestResult.setResult(rsp);
                EventBus2.getDefault().post(abTestResult, "getABTestVersionCallBack");
            }

            @Override
            public void onFailure(String errMsg, int errCode) {
                abTestResult.setResult(errMsg);
                EventBus2.getDefault().post(abTestResult, "getABTestVersionCallBack");
            }
        });

    }


    public void reset() {

    }
}
