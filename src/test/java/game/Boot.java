package game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import layaair.game.browser.ConchJNI;
import localserver.LocalServer;

/** Points the program at the local server and waits for its work under Robolectric. */
public final class Boot {

    private Boot() {
    }

    /**
     * Starts the local server and sets the settings that point the program at it. The game is
     * taken as entered (JSBridge.setEntryGame), so the 3-second timers that earlier tests' engines
     * left running show no restart tip over later tests.
     */
    public static String server() {
        SDKManager.entryGame = true;
        String base = LocalServer.start();
        // Both the system property and Config.cdn get the same base, so every request the program
        // makes goes to the local server.
        System.setProperty("sdk.server", base);
        Config.cdn = base;
        return base;
    }

    /** Idles the main looper until the condition holds, failing after ten seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is wall-clock time, so work on other threads keeps running while this loop
        // waits.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // idle() runs only what is already posted to the main looper. Background work finishes
            // in real time, hence the sleep between checks.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // Lists every script the game received, to show what arrived instead.
                throw new AssertionError("timed out waiting for " + what + "; game got " + ConchJNI.scripts);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The last script sent to the game that starts with the prefix, or null. */
    public static String lastScript(String prefix) {
        // The scan does not stop at the first match, so the latest matching script wins.
        String found = null;
        for (String script : ConchJNI.scripts) {
            if (script.startsWith(prefix)) {
                found = script;
            }
        }
        return found;
    }

    /** The game's SDKManager.Pay for a product and amount (in cents), as the script calls it. */
    public static void pay(int iapId, int amount) {
        // Values go into the JSON as given: pay(1001, 499) orders iap_id 1001 with cp_order_id
        // "cp-1001" and amount 499.
        SDKManager.Pay("{\"orderInfo\":{\"iap_id\":" + iapId + ",\"cp_order_id\":\"cp-" + iapId + "\","
                + "\"goods_name\":\"Gem pack\",\"amount\":" + amount + "},\"roleInfo\":{\"role_name\":\"Mao\","
                + "\"role_create_time\":1700000000,\"server_id\":3,\"vip_level\":1,\"role_level\":12,"
                + "\"role_id\":\"r-9\"},\"extParams\":{}}");
    }
}
