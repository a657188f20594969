package layaair.autoupdateversion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Stand-in for the LayaAir dialog helper: a plain AlertDialog with the given texts and buttons,
 * shown on the UI thread.
 */
public class DialogHelper {

    public static void Confirm(Context context, String title, String message,
                               String okText, DialogInterface.OnClickListener ok,
                               String cancelText, DialogInterface.OnClickListener cancel) {
        Runnable show = () -> new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okText, ok)
                .setNegativeButton(cancelText, cancel)
                .show();
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(show);
        } else {
            show.run();
        }
    }
}
