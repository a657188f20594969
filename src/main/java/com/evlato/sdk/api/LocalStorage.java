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
    public void dispatchFirst(Request2 request2, NetworkCallback2 callback) {
        NetworkChecker.getInstance(appContext).execute(request2, callback);
    }
    public void dispatchSecond(Request2 request2, NetworkCallback2 callback) {
        NetworkChecker.getInstance(appContext).execute(request2, callback);
    }
    public void dispatchThird(Request2 request2, NetworkCallback2 callback) {
        NetworkChecker.getInstance(appContext).execute(request2, callback);
    }
    public void dispatchFourth(Request2 request2, NetworkCallback2 callback) {
        NetworkChecker.getInstance(appContext).execute(request2, callback);
    }
    public void dispatchFifth(Request2 request2, NetworkCallback2 callback) {
        NetworkChecker.getInstance(appContext).execute(request2, callback);
    }
    public void dispatchSixth(Request2 request2, NetworkCallback2 callback) {
        NetworkChecker.getInstance(appContext).execute(request2, callback);
    }
    public void dispatchSeventh(Request2 request2, NetworkCallback2 callback) {
        NetworkChecker.getInstance(appContext).execute(request2, callback);
    }
    public void dispatchEighth(Request2 request2, NetworkCallback2 callback) {
        NetworkChecker.getInstance(appContext).execute(request2, callback);
    }
}
