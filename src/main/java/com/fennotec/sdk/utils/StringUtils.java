package com.fennotec.sdk.utils;

/**
 * Fixed strings of the billing SDK.
 */
public class StringUtils {

    /** The package that must be installed for Play billing to work. */
    public static final String GOOGLE_PLAY_SERVICE_PACKEGE_NAME = "com.google.android.gms";

    /**
     * The HTTP method name, which is case-sensitive, for the goods-info request.
     */
    public static final String POST = "POST";
}
