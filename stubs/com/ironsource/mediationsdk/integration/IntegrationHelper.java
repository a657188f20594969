package com.ironsource.mediationsdk.integration;

import android.app.Activity;

/**
 * Stand-in for the ironSource SDK's integration check; there is nothing to check here.
 */
public class IntegrationHelper {

    public static void validateIntegration(Activity activity) {
    }
}
