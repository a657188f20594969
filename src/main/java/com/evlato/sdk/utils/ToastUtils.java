/*
 * Shows short toasts but drops new ones while an earlier toast's view is attached to a window.
 * Both overloads share one static flag. The attach listener clears it and the detach listener sets
 * it again.
 */
package com.evlato.sdk.utils;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class ToastUtils {
    private static boolean canShowToast = true;

    public static void showToast(Context context, String rawMsg) {
        // A call made while the flag is false is discarded, not queued. The flag only changes
        // through the listeners below, so it stays true when no view is available.
        if (canShowToast) {
            Toast makeText = Toast.makeText(context, rawMsg, Toast.LENGTH_SHORT);
            // getView() is null for text toasts on newer Android versions; then nothing blocks.
            if (makeText.getView() != null) makeText.getView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    canShowToast = false;
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    canShowToast = true;
                }
            });
            makeText.show();
        }
    }

    /**
     * Works like the String overload but takes a string resource id. It reads the same
     * canShowToast, so a text toast blocks a resource toast and the reverse.
     */
    public static void showToast(Context context, int resId) {
        if (canShowToast) {
            Toast makeText = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
            if (makeText.getView() != null) makeText.getView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    canShowToast = false;
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    canShowToast = true;
                }
            });
            makeText.show();
        }
    }

}
