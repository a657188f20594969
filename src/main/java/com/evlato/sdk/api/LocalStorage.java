package com.evlato.sdk.api;

import android.content.Context;

import com.evlato.sdk.network.NetworkCallback2;
import com.evlato.sdk.network.NetworkChecker;
import com.evlato.sdk.network.Request2;

/**
 * Implements ApiPaths only so the URL constants can be used by their simple names.
 */
public class LocalStorage implements ApiPaths {
    private Context appContext;
    private static LocalStorage instance;

    private LocalStorage(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Only the first call's context is kept, as its application context. Later arguments are
     * ignored.
     */
    public static LocalStorage getInstance(Context context) {
        if (instance == null) {
            instance = new LocalStorage(context);
        }

        return instance;
    }

    /**
     * Every dispatch method passes the request and callback unchanged to NetworkChecker, which is
     * fetched with the stored application context.
     */
    public void request(Request2 request2, NetworkCallback2 callback) {
        NetworkChecker.getInstance(appContext).execute(request2, callback);
    }
    public void registerGuest(Request2 request2, NetworkCallback2 callback) {
        NetworkChecker.getInstance(appContext).execute(request2, callback);
    }
    public void registerAccount(Request2 request2, NetworkCallback2 callback) {
        NetworkChecker.getInstance(appContext).execute(request2, callback);
    }
    public void loginAccount(Request2 request2, NetworkCallback2 callback) {
        NetworkChecker.getInstance(appContext).execute(request2, callback);
    }
    public void loginThird(Request2 request2, NetworkCallback2 callback) {
        NetworkChecker.getInstance(appContext).execute(request2, callback);
    }
    public void loginGuest(Request2 request2, NetworkCallback2 callback) {
        NetworkChecker.getInstance(appContext).execute(request2, callback);
    }
    public void loginByToken(Request2 request2, NetworkCallback2 callback) {
        NetworkChecker.getInstance(appContext).execute(request2, callback);
    }
    public void logout(Request2 request2, NetworkCallback2 callback) {
        NetworkChecker.getInstance(appContext).execute(request2, callback);
    }
}
