package game;

import static game.Boot.waitFor;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches the game activity against the local server and plays the game script's
 * part, in the order a game calls the bridge. Each call the game gets back is printed as [game].
 * Run it with README's start command; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        System.out.println("[host] local server at " + Boot.server());
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        System.out.println("[screen] splash showing: " + JSBridge.mSplashDialog.isShowing());
        ViewGroup content = activity.findViewById(android.R.id.content);
        waitFor("the engine view", () -> content.getChildCount() > 0);
        System.out.println("[screen] engine view: " + content.getChildAt(0).getClass().getSimpleName());

        SDKManager.Init("{}");
        System.out.println("[script] presetUrl() = " + JSBridge.presetUrl());
        SDKManager.SetClipboardData("invite-code-42");
        waitFor("the clipboard answer", () -> Boot.lastScript("SDKManager.SetClipboardData") != null);
        JSBridge.setEntryGame();
        JSBridge.hideSplash();
        System.out.println("[screen] splash showing: " + JSBridge.mSplashDialog.isShowing());
        SDKManager.Report("{\"event_id\":105,\"customizeEvent\":{\"level\":3}}");
    }
}
