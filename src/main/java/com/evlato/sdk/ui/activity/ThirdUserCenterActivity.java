/*
 * Shows one row per third-party sign-in option, and drives sign-in through two event buses.
 * onCreate registers listeners for events 2002 and 2004, then posts 2001. The 2002 listener merges
 * each login entry into thirdLoginInfo, saves it to SharedPreferences and rebuilds the rows. A
 * click starts Facebook or Google sign-in through a loginer, or posts 2003 for any other id. A
 * finished sign-in posts the shared loginParams on EventBus2 under "loginThirdAccount", and the
 * @Subscribe methods handle the outcome: they fill in or clear user names, sign out of a provider
 * or close the screen. The login type that onLoginItemClick stores in loginParams is read later,
 * on completion and on failure.
 */
package com.evlato.sdk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.login.widget.LoginButton;
import com.braletor.engine_common.event.ActivityResult;
import com.braletor.engine_common.event.EventBus;
import com.braletor.engine_common.event.EventListener;
import com.quanorix.firebaselib.data.bean.Platform;
import com.quanorix.firebaselib.exception.LoginException;
import com.quanorix.firebaselib.listener.PlatformActionListener;
import com.quanorix.firebaselib.login.FacebookLoginer;
import com.quanorix.firebaselib.login.GoogleLoginer;
import com.evlato.sdk.R;
import com.evlato.sdk.TrackSDK;
import com.evlato.sdk.config.ApiEndpoints;
import com.evlato.sdk.eventbus.EventBus2;
import com.evlato.sdk.eventbus.Subscribe;
import com.evlato.sdk.eventbus.ThreadMode;
import com.evlato.sdk.model.bean.account.AccountInfo;
import com.evlato.sdk.model.bean.account.LoginParams;
import com.evlato.sdk.network.NetworkChecker;
import com.evlato.sdk.oauth.OAuthManager;
import com.evlato.sdk.ui.widget.dialog.CommonDialog;
import com.evlato.sdk.ui.popup.RoundTextView;
import com.evlato.sdk.utils.DensityUtils;
import com.evlato.sdk.utils.DrawableUtils;
import com.evlato.sdk.utils.FontUtils;
import com.evlato.sdk.utils.LogUtils;
import com.evlato.sdk.utils.StatusBarUtils;
import com.evlato.sdk.utils.TextFormatUtils;
import com.evlato.sdk.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThirdUserCenterActivity extends Activity {

    /**
     * The ids are kept as the strings "6" and "5" so they can be compared with the login_id
     * strings in 2002 payloads and with the keys of thirdLoginInfo. Elsewhere the same values
     * appear as the int login types 6 and 5.
     */
    private static final String FACEBOOK_LOGIN_ID = String.valueOf(6);
    private static final String GOOGLE_LOGIN_ID = String.valueOf(5);

    private LinearLayout selectContainer;
    private TextView logoutButton;
    private ProgressBar progressBar;
    /**
     * JSON object keyed by login id string. Each value holds the merged fields of one entry, such
     * as login_id, bg, logo, icon and user_name. It is restored in onCreate and written back to
     * prefs after each batch of changes.
     */
    private JSONObject thirdLoginInfo;
    private SharedPreferences prefs;
    private CommonDialog alertDialog;

    private FacebookLoginer facebookLoginer;
    private GoogleLoginer googleLoginer;


    /**
     * Handles event 2002, whose argument, as a string, is a JSON array of entries that each carry
     * a login_id. An entry without login_id throws inside the try. Entries merged before it then
     * stay in memory but are not saved, and the rows are not rebuilt.
     */
    private EventListener loginInfoListener = new EventListener() {
        @Override
        public void onEvent(int id, Object arg) {
            Log.i("LogUtils", "ThirdUserCenterActivity  login id from billing");
            String result = String.valueOf(arg);
            try {
                JSONArray infoArray = new JSONArray(result);
                for (int i = 0; i < infoArray.length(); i++) {
                    JSONObject loginInfo = infoArray.getJSONObject(i);
                    String loginId = loginInfo.getString("login_id");
                    // An id already listed by an earlier 2002 delivery is not added again.
                    if (!loginIds.contains(loginId)) loginIds.add(loginId);
                    // The stored entry is reused so that fields missing from the new payload, such
                    // as a user_name saved earlier, survive the merge.
                    JSONObject item = thirdLoginInfo.optJSONObject(loginId);
                    if(item == null){
                        item = new JSONObject();
                    }
                    if(FACEBOOK_LOGIN_ID.equals(loginId)){
                        // Uses TrackSDK's shared loginer when one exists and otherwise creates
                        // one. In both cases this activity's platformListener is attached, and
                        // onDestroy detaches it.
                        if(TrackSDK.getFacebookLoginer() != null){
                           facebookLoginer = TrackSDK.getFacebookLoginer();
                        } else {
                            facebookLoginer = new FacebookLoginer();
                        }
                        facebookLoginer.setPlatformActionListener(platformListener);
                        // These are drawable names that createLoginItemView resolves through
                        // DrawableUtils. They are put into the incoming entry before the copy
                        // below, so they replace any stored values.
                        loginInfo.put("bg", "login_btn_facebook");
                        loginInfo.put("logo", "login_logo_facebook");
                        loginInfo.put("icon", "user_icon_facebook");
                    }
                    if(GOOGLE_LOGIN_ID.equals(loginId)){
                        if(TrackSDK.getGoogleLoginer() != null){
                            googleLoginer = TrackSDK.getGoogleLoginer();
                        } else {
                            googleLoginer = new GoogleLoginer();
                        }
                        googleLoginer.setPlatformActionListener(platformListener);
                        loginInfo.put("bg", "login_btn_google");
                        loginInfo.put("logo", "login_logo_google");
                        loginInfo.put("icon", "user_icon_google");
                    }
                    // Copies every incoming key over the stored entry, and incoming values win.
                    // For example, stored {user_name:"a", bg:"x"} merged with {login_id:"6"} gives
                    // user_name "a" and bg "login_btn_facebook".
                    Iterator<String> keys = loginInfo.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        item.put(key, loginInfo.get(key));
                    }
                    // Any entry with a non-empty name shows the logout button. This listener never
                    // hides it again.
                    if(!TextUtils.isEmpty(item.optString("user_name", ""))){
                        logoutButton.setVisibility(View.VISIBLE);
                    }
                    thirdLoginInfo.put(loginId, item);
                }
                // Saved only after the whole array has been processed. refreshLoginItems then
                // draws rows in loginIds order.
                prefs.edit().putString("KEY_SP_THIRD_LOGIN_INFO",
                        thirdLoginInfo.toString()).apply();
                refreshLoginItems();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Handles event 2004, whose argument is a Map with login_id, user_name, open_id, token and an
     * optional extra. It forwards that map as "loginThirdAccount" in the same way a completed
     * platform sign-in does.
     */
    private EventListener loginResultListener = new EventListener() {
        @Override
        public void onEvent(int id, Object arg) {
            Log.i("LogUtils", "ThirdUserCenterActivity  login result from billing");
            Map<String, Object> loginInfo = (Map<String, Object>) arg;
            Object rawLoginId = loginInfo.get("login_id");
            // login_id may arrive as a String such as "7" or as a boxed Integer. Both become the
            // int login type.
            int loginId = (rawLoginId instanceof String) ? Integer.parseInt((String) rawLoginId) :
                    (int) rawLoginId;
            // The setters chain on the single shared loginParams, so the object posted is that
            // same instance. A missing key becomes the text "null" through String.valueOf.
            EventBus2.getDefault().post(loginParams
                    .setAccountName(String.valueOf(loginInfo.get("user_name")))
                    .setOpenId(String.valueOf(loginInfo.get("open_id")))
                    .setToken(String.valueOf(loginInfo.get("token")))
                    .setLoginType(loginId)
                    .setExtra(loginInfo.containsKey("extra") ?
                            String.valueOf(loginInfo.get("extra")) : ""), "loginThirdAccount");
            // The spinner stays up until loginAccountSuccess, loginAccountFail, or the error
            // dialog's button hides it.
            showProgress();
        }
    };

    /**
     * Used to run platform and bus callbacks on the main thread before they touch views or
     * dialogs.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private List<String> loginIds = new ArrayList<>();
    private final LoginParams loginParams = new LoginParams();
    /**
     * Receives results from whichever loginer started sign-in. The provider is not told apart
     * here; it comes from the login type already stored in loginParams.
     */
    PlatformActionListener platformListener = new PlatformActionListener() {
        @Override
        public void OnComplete(final Platform platform) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtils.i(this.getClass().getName() + "-->OnComplete");
                    showProgress();
                    // The login type is passed through unchanged. onLoginItemClick set it to 5 or
                    // 6 just before calling signIn.
                    EventBus2.getDefault().post(loginParams
                            .setAccountName(platform.getUserName())
                            .setOpenId(platform.getOpenId())
                            .setToken(platform.getToken())
                            .setLoginType(loginParams.getLoginType())
                            .setExtra(""), "loginThirdAccount");
                }
            });
        }

        @Override
        public void onError(Platform platform, final LoginException e) {
            // Errors only log here; the dialog is posted to the main thread.
            LogUtils.i("onError(" + platform.getName() + ")" + e.getMessage());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showLoginErrorDialog();
                }
            });
        }

        @Override
        public void onCancel(Platform platform) {
            // A cancel only logs. No spinner has been shown yet, because showProgress runs only on
            // completion.
            LogUtils.i("onCancel(" + platform.getName() + ")");
        }
    };

    /**
     * Reuses the one CommonDialog that isAccoutChangeShow also uses. A dialog that is already
     * showing is dismissed before its text and buttons are reset. Its button also hides any
     * spinner.
     */
    private void showLoginErrorDialog() {
        if (alertDialog == null) {
            alertDialog = new CommonDialog(ThirdUserCenterActivity.this);
        }
        if (alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        alertDialog.setMessage(R.string.login_third_error).setSingleButtonText(R.string.logout_sumbit).show();
        alertDialog.setSingleButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideProgress();
                alertDialog.dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("LogUtils", "ThirdUserCenterActivity:onCreate");
        EventBus2.getDefault().register(this);
        // An empty or unparsable saved value falls back to an empty object, so later puts always
        // have a target.
        prefs = getSharedPreferences(ApiEndpoints.SP_NAME, MODE_PRIVATE);
        String loginInfo = prefs.getString("KEY_SP_THIRD_LOGIN_INFO", "");
        if(TextUtils.isEmpty(loginInfo)){
            thirdLoginInfo = new JSONObject();
        } else {
            try {
                thirdLoginInfo = new JSONObject(loginInfo);
            } catch (Exception e){
                e.printStackTrace();
                thirdLoginInfo = new JSONObject();
            }
        }
        // The layout is chosen once, from the orientation at creation time.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.layout_jk_third_usercenter_land);
        } else {
            setContentView(R.layout.layout_jk_third_usercenter_por);
        }

        findViewById(R.id.jk_user_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        logoutButton = findViewById(R.id.jk_user_logout);
        logoutButton.setTypeface(FontUtils.getTypeface(this));
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus2.getDefault().postTag("showLogoutView");
            }
        });
        TextView selectTv = findViewById(R.id.jk_user_txt_select);
        selectTv.setTypeface(FontUtils.getTypeface(this));
        TextView helpTv = findViewById(R.id.jk_user_get_help);
        helpTv.setTypeface(FontUtils.getTypeface(this));
        findViewById(R.id.jk_user_get_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus2.getDefault().postTag("showHelpView");
            }
        });
        selectContainer = findViewById(R.id.jk_user_container_select);
        // The 2001 post comes last, after both listeners are in place. Any 2002 or 2004 delivered
        // while it runs therefore finds them registered.
        EventBus.getInstance().addListener(2002, loginInfoListener);
        EventBus.getInstance().addListener(2004, loginResultListener);
        EventBus.getInstance().postEvent(2001);
    }

    /**
     * Rebuilds every row from scratch. Only ids delivered by 2002 get a row, not every stored key.
     * An id with no entry in thirdLoginInfo throws and stops the remaining rows.
     */
    private void refreshLoginItems(){
        selectContainer.removeAllViews();
        try {
            for (int i = 0; i < loginIds.size(); i++) {
                String loginId = loginIds.get(i);
                JSONObject loginObj = thirdLoginInfo.getJSONObject(loginId);
                View itemView = createLoginItemView(loginObj, i == 0);
                selectContainer.addView(itemView);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * Builds a 280x45dp row with a 34dp top gap on every row but the first. Without user_name it
     * is a sign-in button: a background, a centred logo and a click handler. With a name it is a
     * RoundTextView showing the name and icon, and it has no click handler. A missing bg, logo,
     * login_id or icon key is caught, and the partly built row is still returned.
     */
    private View createLoginItemView(JSONObject result, boolean isFirst){
        RelativeLayout resultItemCon = new RelativeLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dp2px(this, 280), DensityUtils.dp2px(this, 45));
        if(!isFirst) {
            params.topMargin = DensityUtils.dp2px(this, 34);
        }
        resultItemCon.setLayoutParams(params);
        try {
            String userName = result.optString("user_name", "");
            if(TextUtils.isEmpty(userName)) {
                resultItemCon.setBackground(DrawableUtils.getDrawable(this,
                        result.getString("bg")));
                ImageView imgView = new ImageView(this);
                RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                imgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                imgView.setLayoutParams(imgParams);
                imgView.setPadding(0, 0, 0, DensityUtils.dp2px(this, 4));
                imgView.setImageDrawable(DrawableUtils.getDrawable(this,
                        result.getString("logo")));
                resultItemCon.addView(imgView);
                final String loginId = result.getString("login_id");
                // Rows other than Facebook take the click on the row itself.
                if (!FACEBOOK_LOGIN_ID.equals(loginId)) {
                    resultItemCon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onLoginItemClick(loginId, view);
                        }
                    });
                } else {
                    // Facebook needs its own LoginButton laid over the item to start sign-in
                    LoginButton fbLoginButton = new LoginButton(this);
                    // Spans the row width less 10dp on each side, at the row's 45dp height, so it
                    // covers the logo area.
                    RelativeLayout.LayoutParams fbParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(this, 45));
                    fbParams.rightMargin = DensityUtils.dp2px(this, 10);
                    fbParams.leftMargin = DensityUtils.dp2px(this, 10);
                    fbLoginButton.setLayoutParams(fbParams);
                    // Empty texts, no drawables and no background make the LoginButton invisible
                    // while it stays clickable over the logo underneath.
                    fbLoginButton.setLoginText("");
                    fbLoginButton.setLogoutText("");
                    fbLoginButton.setPadding(0, DensityUtils.dp2px(this, 13), 0,
                            DensityUtils.dp2px(this, 13));
                    fbLoginButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    fbLoginButton.setBackgroundResource(0);
                     // The view passed on is this LoginButton, which onLoginItemClick casts for
                     // facebookLoginer.signIn.
                     fbLoginButton.setOnClickListener(new View.OnClickListener() {
                         @Override
                         public void onClick(View view) {
                             onLoginItemClick(loginId, view);
                         }
                     });
                    resultItemCon.addView(fbLoginButton);
                }
            } else {
                // Signed-in row: it shows the account name with the provider icon named in the
                // entry.
                RoundTextView nameTv = new RoundTextView(this);
                RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(this, 45));
                    itemParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    nameTv.setLayoutParams(itemParams);
                    nameTv.setTextColor(0xFF424242);
                    nameTv.setTypeface(FontUtils.getTypeface(this));
                    nameTv.setTextSize(14f);
                    nameTv.setBackgroundStyle(true, null);
                    nameTv.setIconGravity(Gravity.LEFT, result.getString("icon"));
                    nameTv.setText(userName);
                    resultItemCon.addView(nameTv);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return resultItemCon;
    }

    /**
     * Stores the login type before starting sign-in so OnComplete and loginAccountFail know the
     * provider. Nothing happens for Facebook or Google if that loginer was never created by a 2002
     * entry. For any other id, a map with the id and this activity is posted as event 2003, and
     * its result is read back through event 2004.
     */
    private void onLoginItemClick(String loginId, View view) {
        if(FACEBOOK_LOGIN_ID.equals(loginId)){
            if (facebookLoginer != null) {
                loginParams.setLoginType(6);
                // The cast holds because only Facebook rows, whose click comes from the
                // LoginButton, route id "6" here.
                facebookLoginer.signIn(ThirdUserCenterActivity.this, (LoginButton) view);
            }
        } else if (GOOGLE_LOGIN_ID.equals(loginId)) {
            if (googleLoginer != null) {
                loginParams.setLoginType(5);
                googleLoginer.signIn(ThirdUserCenterActivity.this);
            }
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("login_id", loginId);
            params.put("activity", this);
            EventBus.getInstance().postEvent(2003, params);
        }
    }

    /**
     * Each loginer gets the result inside its own try, so a throw in one does not stop the other.
     * The result is then fired as event -9 for any other listener of that event.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("LogUtils", "ThirdUserCenterActivity: onActivityResult "+requestCode);
        try {
            if (googleLoginer != null) {
                googleLoginer.onActivityResult(requestCode, resultCode, data);
            }
        }catch (Throwable throwable){
            Log.i("LogUtils", "GoogleLogin onError");
        }
        try {
            if (facebookLoginer != null) {
                facebookLoginer.onActivityResult(requestCode, resultCode, data);
            }
        }catch (Throwable throwable){
            Log.i("LogUtils", "FacebookLogin onError");
        }
        ActivityResult result = new ActivityResult(requestCode, resultCode, data);
        EventBus.getInstance().fireEvent(-9, result);
    }

    /**
     * Adds the 30dp centred spinner over the content on the first call. Later calls only make it
     * visible again.
     */
    public void showProgress() {
        if (StatusBarUtils.isEnabled()) {
            StatusBarUtils.apply(getWindow());
        }
        if (progressBar == null) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DensityUtils.dp2px
                    (this, 30), DensityUtils.dp2px(this, 30));
            layoutParams.gravity = Gravity.CENTER;
            progressBar = new ProgressBar(this);
            getWindow().addContentView(progressBar, layoutParams);
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * For each stored key, this takes the user name of the first server account whose login id
     * matches the key. Keys with no match get "", so their row turns back into a sign-in button.
     * An empty or null list returns early, after the spinner is hidden and the logout button is
     * shown, but before anything is saved or redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginAccountSuccess() {
        Log.i("LogUtils", "ThirdUserCenterActivity-->loginAccountSuccess");
        logoutButton.setVisibility(View.VISIBLE);
        hideProgress();
        List<AccountInfo> loginAccountNamesFromServer = OAuthManager.getAccountList();
        if (loginAccountNamesFromServer == null || loginAccountNamesFromServer.size() == 0) {
            Log.e("LogUtils", "ThirdUserCenterActivity  loginAccountNamesFromServer is empty");
            return;
        }
        try {
            Iterator<String> keys = thirdLoginInfo.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String userName = "";
                for (AccountInfo info : loginAccountNamesFromServer) {
                    if(!key.equals(String.valueOf(info.getLoginId()))){
                        continue;
                    }
                    userName = info.getUserName();
                    // Names for ids 6 and 5 go through TextFormatUtils.format. Other providers
                    // keep the raw name.
                    if(info.getLoginId() == 6
                            || info.getLoginId() == 5) {
                        userName = TextFormatUtils.format(userName);
                    }
                    break;
                }
                JSONObject item = thirdLoginInfo.getJSONObject(key);
                item.put("user_name", userName);
                thirdLoginInfo.put(key, item);
            }
            prefs.edit().putString("KEY_SP_THIRD_LOGIN_INFO",
                    thirdLoginInfo.toString()).apply();
        }catch (Exception e){
            e.printStackTrace();
        }
        // Runs even if the JSON update threw, so the rows show whatever state was reached.
        refreshLoginItems();
    }

    /**
     * Hides the spinner and shows a toast. It then signs out only the provider whose type the
     * shared field loginParams holds (5 for Google, 6 for Facebook), not the type in the posted
     * object.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginAccountFail(LoginParams failedParams) {
        LogUtils.d("ThirdUserCenterActivity-->loginAccountFail");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                Toast.makeText(ThirdUserCenterActivity.this, "login fail", Toast.LENGTH_SHORT).show();
                if (loginParams.getLoginType() == 5) {
                    if (googleLoginer != null) {
                        googleLoginer.signOut(ThirdUserCenterActivity.this);
                    }
                }
                if (loginParams.getLoginType() == 6) {
                    if (facebookLoginer != null) {
                        facebookLoginer.signOut(ThirdUserCenterActivity.this);
                    }
                }
            }
        });
    }

    /**
     * When offline, it shows a toast and stops. Otherwise it signs out of both loginers, shows the
     * spinner and posts "logout".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void logoutSumbit() {
        Log.i("LogUtils", "ThirdUserCenterActivity---->logoutSumbit");
        if (!NetworkChecker.getInstance(this).isConnected()) {
            ToastUtils.showToast(ThirdUserCenterActivity.this, R.string.not_connected);
            return;
        }
        showProgress();
        if (facebookLoginer != null) {
            facebookLoginer.signOut(this);
        }
        if (googleLoginer != null) {
            googleLoginer.signOut(this);
        }
        EventBus2.getDefault().postTag("logout");
    }

    /**
     * Clears user_name on every stored entry, saves, and closes the screen. Rows are not redrawn
     * because the activity is finishing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void logoutSuccess() {
        Log.i("LogUtils", "ThirdUserCenterActivity---->logoutSuccess");
        try {
            Iterator<String> keys = thirdLoginInfo.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject item = thirdLoginInfo.getJSONObject(key);
                item.put("user_name", "");
                thirdLoginInfo.put(key, item);
            }
            prefs.edit().putString("KEY_SP_THIRD_LOGIN_INFO",
                    thirdLoginInfo.toString()).apply();
        }catch (Exception e){
            e.printStackTrace();
        }
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void isAccoutChangeShow(final LoginParams loginParams) {
        LogUtils.d("ThirdUserCenterActivity---->userInfo:");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (alertDialog == null) {
                    alertDialog = new CommonDialog(ThirdUserCenterActivity.this);
                }
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                // The message names the provider for types 6 and 5 and uses a general prompt for
                // any other type.
                if (loginParams.getLoginType() == 6) {
                    alertDialog.setMessage(R.string.bind_change_facebook);
                } else if (loginParams.getLoginType() == 5) {
                    alertDialog.setMessage(R.string.bind_change_google);
                } else {
                    alertDialog.setMessage(R.string.bind_change_tip);
                }
                alertDialog.setButtonTexts(R.string.logout_cancle, R.string.logout_sumbit);
                alertDialog.show();
                alertDialog.setPositiveClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The positive button posts the same params again as "accoutChangeSumbit".
                        EventBus2.getDefault().post(loginParams, "accoutChangeSumbit");
                        alertDialog.dismiss();
                    }
                });
                alertDialog.setNegativeClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Declining signs out the provider that was just used and hides the
                        // spinner.
                        if (loginParams.getLoginType() == 6) {
                            if (facebookLoginer != null) {
                                facebookLoginer.signOut(ThirdUserCenterActivity.this);
                            }
                        }
                        if (loginParams.getLoginType() == 5) {
                            if (googleLoginer != null) {
                                googleLoginer.signOut(ThirdUserCenterActivity.this);
                            }
                        }
                        hideProgress();
                        alertDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Unregisters from both buses and removes platformListener from the loginers. Those loginers
     * may be TrackSDK's shared instances, which can outlive this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus2.getDefault().unregister(this);
        EventBus.getInstance().removeListener(2002, loginInfoListener);
        EventBus.getInstance().removeListener(2004, loginResultListener);
        if (facebookLoginer != null) {
            facebookLoginer.removePlatformActionListener(platformListener);
        }
        if (googleLoginer != null) {
            googleLoginer.removePlatformActionListener(platformListener);
        }
        Log.i("LogUtils", "ThirdUserCenterActivity unregister");
    }
}
