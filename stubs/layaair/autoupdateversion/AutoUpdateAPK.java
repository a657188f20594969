package layaair.autoupdateversion;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;

/**
 * Stand-in for the LayaAir APK updater: no package can be downloaded or installed here, so it
 * answers "no update" (1) on the main thread, where the game goes on to start the engine.
 */
public class AutoUpdateAPK {

    public AutoUpdateAPK(Context context, final ValueCallback<Integer> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onReceiveValue(1));
    }
}
