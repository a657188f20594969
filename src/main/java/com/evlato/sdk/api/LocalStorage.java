/*
 * Gives callers one application-wide object that hands each request to NetworkChecker's shared
 * instance, bound to the application context captured on first use. Every named method does the
 * same thing as request: it passes the Request and callback straight on. What is sent is therefore
 * decided entirely by the Request passed in.
 */
package com.evlato.sdk.api;

import android.content.Context;

import com.evlato.sdk.network.NetworkCallback;
import com.evlato.sdk.network.NetworkChecker;
import com.evlato.sdk.network.Request;

public class LocalStorage implements ApiPaths {
    private Context appContext;
    private static LocalStorage instance;

    private LocalStorage(Context context) {
        // The singleton keeps the application context rather than the caller's, so an Activity
        // passed in is not held for the life of the process.
        appContext = context.getApplicationContext();
    }

    /**
     * The first caller's context creates the instance, and later calls ignore their argument.
     */
    public static LocalStorage getInstance(Context context) {
        if (instance == null) {
            instance = new LocalStorage(context);
        }

        return instance;
    }

    public void request(Request request, NetworkCallback callback) {
        NetworkChecker.getInstance(appContext).execute(request, callback);
    }
    public void registerGuest(Request request, NetworkCallback callback) {
        NetworkChecker.getInstance(appContext).execute(request, callback);
    }
    public void registerAccount(Request request, NetworkCallback callback) {
        NetworkChecker.getInstance(appContext).execute(request, callback);
    }
    public void loginAccount(Request request, NetworkCallback callback) {
        NetworkChecker.getInstance(appContext).execute(request, callback);
    }
    public void loginThird(Request request, NetworkCallback callback) {
        NetworkChecker.getInstance(appContext).execute(request, callback);
    }
    public void loginGuest(Request request, NetworkCallback callback) {
        NetworkChecker.getInstance(appContext).execute(request, callback);
    }
    public void loginByToken(Request request, NetworkCallback callback) {
        NetworkChecker.getInstance(appContext).execute(request, callback);
    }
    public void logout(Request request, NetworkCallback callback) {
        NetworkChecker.getInstance(appContext).execute(request, callback);
    }
}
