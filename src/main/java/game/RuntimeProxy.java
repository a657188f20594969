package game;

import android.app.Activity;

import layaair.game.IMarket.IPluginRuntimeProxy;

/**
 * The host side that the engine is given: it holds the game activity.
 */
public class RuntimeProxy implements IPluginRuntimeProxy {

    /**
     * Holding the activity ties this proxy to the activity's lifetime.
     */
    private final Activity mActivity;

    public RuntimeProxy(Activity activity) {
        mActivity = activity;
    }
}
