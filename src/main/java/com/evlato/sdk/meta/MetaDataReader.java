package com.evlato.sdk.meta;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads a manifest &lt;meta-data&gt; value of the application.
 */
public class MetaDataReader {

    /** The value as text, or null when the key is absent. */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle data = info.metaData;
            // A missing meta-data block, a missing key and an unknown package all give null.
            if (data == null || !data.containsKey(key)) {
                return null;
            }
            Object value = data.get(key);
            // Numbers and booleans come back as text. For example, an integer 123 gives "123".
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
