/*
 * Lets the user center offer a Twitter sign-in by trading engine events. register runs once: it
 * copies the Twitter keys into the login library's config, starts the library, sets itself as the
 * library's result listener and subscribes to 2001, 2003 and -9. A 2003 for id 7 starts the
 * sign-in on the activity in the event's map. The sign-in screen's result arrives as -9 and is
 * handed to the library, which answers through OnComplete, onError or onCancel. Only OnComplete
 * answers the user center, with 2004.
 */
package com.evlato.sdk.login;

import android.app.Activity;
import android.content.Context;

import com.braletor.engine_common.event.ActivityResult;
import com.braletor.engine_common.event.EventBus;
import com.braletor.engine_common.event.EventListener;
import com.evlato.sdk.config.ConfigLoader;
import com.evlato.sdk.utils.LogUtils;
import com.quanorix.firebaselib.config.AssetConfig;
import com.quanorix.firebaselib.data.bean.Platform;
import com.quanorix.firebaselib.exception.LoginException;
import com.quanorix.firebaselib.listener.PlatformActionListener;
import com.quanorix.firebaselib.login.TwitterLoginer;

import java.util.HashMap;
import java.util.Map;

/**
 * Answers the user center's engine events: 2001 (the logins it offers) with 2002, and 2003 (sign in
 * with a login other than Google and Facebook, here Twitter, id 7) with 2004 once the sign-in is
 * done. The sign-in screen's result comes back as event -9.
 */
public class ThirdLoginResponder implements EventListener, PlatformActionListener {

    private static final String TWITTER_LOGIN_ID = "7";
    /**
     * Ids 5 and 6 carry only their id; id 7 adds the bg, logo and icon names for its entry.
     */
    private static final String LOGIN_OPTIONS = "[{\"login_id\":\"5\"},{\"login_id\":\"6\"},{\"login_id\":\""
            + TWITTER_LOGIN_ID + "\",\"bg\":\"login_btn_twitter\",\"logo\":\"login_logo_twitter\",\"icon\":\"user_icon_twitter\"}]";

    /**
     * Doubles as the register guard, so the keys are read and the listeners added once per
     * process.
     */
    private static ThirdLoginResponder instance;

    private final TwitterLoginer twitterLoginer = new TwitterLoginer();

    /** Reads the Twitter keys from the config and starts answering; later calls do nothing. */
    public static void register(Context context) {
        if (instance != null) {
            return;
        }
        // Each key's config value is stored before init runs, so the keys are in place when the
        // library starts.
        for (String key : new String[]{TwitterLoginer.CONSUMER_KEY, TwitterLoginer.CONSUMER_SECRET}) {
            AssetConfig.twitterConfigMap.put(key, ConfigLoader.getInstance().getValue(key));
        }
        TwitterLoginer.init(context);
        instance = new ThirdLoginResponder();
        // The library's result listener is set before any event is subscribed, so a sign-in
        // started by 2003 always has a listener for its result.
        instance.twitterLoginer.setPlatformActionListener(instance);
        EventBus.getInstance().addListener(2001, instance);
        EventBus.getInstance().addListener(2003, instance);
        EventBus.getInstance().addListener(-9, instance);
    }

    @Override
    public void onEvent(int id, Object arg) {
        if (id == 2001) {
            EventBus.getInstance().fireEvent(2002, LOGIN_OPTIONS);
        } else if (id == 2003) {
            Map<?, ?> params = (Map<?, ?>) arg;
            // String.valueOf lets an Integer 7 and a String "7" both match; a missing id becomes
            // "null" and matches nothing. Any other id is left to other listeners.
            if (TWITTER_LOGIN_ID.equals(String.valueOf(params.get("login_id")))) {
                twitterLoginer.signIn((Activity) params.get("activity"));
            }
        } else if (id == -9) {
            ActivityResult result = (ActivityResult) arg;
            // Every result on -9 is passed on, whatever its request code.
            twitterLoginer.onActivityResult(result.getRequestCode(), result.getResultCode(), result.getData());
        }
    }

    @Override
    public void OnComplete(Platform platform) {
        Map<String, Object> login = new HashMap<>();
        login.put("login_id", TWITTER_LOGIN_ID);
        login.put("user_name", platform.getUserName());
        login.put("open_id", platform.getOpenId());
        login.put("token", platform.getToken());
        // Posts the id, user name, open id and token that the user center's 2004 handler reads.
        EventBus.getInstance().postEvent(2004, login);
    }

    @Override
    public void onError(Platform platform, LoginException e) {
        // Errors and cancels are only logged, so the user center gets no 2004 for them.
        LogUtils.i("onError(" + platform.getName() + ")" + e.getMessage());
    }

    @Override
    public void onCancel(Platform platform) {
        LogUtils.i("onCancel(" + platform.getName() + ")");
    }
}
