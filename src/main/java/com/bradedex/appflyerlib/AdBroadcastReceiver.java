package com.bradedex.appflyerlib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns the SDK's register, purchase and purchase-fail broadcasts into AppsFlyer events. The
 * extras are the ones the senders put: "login_type" (register); "content_id", "content_num",
 * "currency" and "currency_amount" in cents (purchase fail, and purchase likewise).
 */
public class AdBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Register carries only login_type, so it returns before any purchase extras are read.
        if ("com.bradedex.action.register".equals(action)) {
            AppFlyerHelper.register(intent.getStringExtra("login_type"));
            return;
        }
        String contentId = intent.getStringExtra("content_id");
        // A missing content_num counts as one item and a missing currency_amount as zero cents;
        // the currency is null when absent.
        int contentNum = intent.getIntExtra("content_num", 1);
        String currency = intent.getStringExtra("currency");
        int amount = intent.getIntExtra("currency_amount", 0);
        if ("com.bradedex.action.purchase".equals(action)) {
            AppFlyerHelper.purchase("", "", contentId, contentNum, contentId, currency, false, amount);
        } else if ("com.bradedex.action.purchasefail".equals(action)) {
            AppFlyerHelper.purchaseFail("", "", contentId, contentNum, contentId, currency, false, amount);
        }
    }
}
