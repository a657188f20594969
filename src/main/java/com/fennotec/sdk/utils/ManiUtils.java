package com.fennotec.sdk.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: asks for the ones not granted yet.
 */
public class ManiUtils {

    private static final int REQUEST_CODE = 1001;

    public static void checkRequestPermissions(Activity activity, String[] permissions, int sdkInt) {
        if (sdkInt < 23) {
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }
    }
}
