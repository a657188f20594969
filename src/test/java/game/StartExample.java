package game;

import static game.Boot.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bradedex.track.JKSdk;
import com.evlato.sdk.ui.activity.WebBrowsingActivity;
import com.ixtenix.talkingfriends.bradedex.LimitDialog;
import com.ixtenix.talkingfriends.bradedex.real.RealNameActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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

        // Real-name verification: a guest logs in; the verification server does not know the
        // player yet, so the SDK opens the real-name screen, where an adult's ID number passes.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        SDKManager.Login();
        Robolectric.buildActivity(WebBrowsingActivity.class, started(activity, WebBrowsingActivity.class)).setup();
        clickIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Agree");
        waitFor("the login", () -> Boot.lastScript("window.AndroidSDK.LoginCallback(") != null);
        RealNameActivity realName = Robolectric.buildActivity(RealNameActivity.class, started(activity, RealNameActivity.class)).setup().get();
        System.out.println("[screen] " + realName.getClass().getSimpleName());
        List<EditText> inputs = views(realName.findViewById(android.R.id.content), EditText.class, new ArrayList<>());
        inputs.get(0).setText("张三");
        inputs.get(1).setText("110101199003071234");
        clickIn(realName.findViewById(android.R.id.content), "提交");
        waitFor("the ID check", () -> realName.progressBar.getVisibility() != View.VISIBLE);
        for (TextView text : views(realName.findViewById(android.R.id.content), TextView.class, new ArrayList<>())) {
            if (text.getCurrentTextColor() == Color.RED) {
                System.out.println("[screen] real-name message: " + text.getText());
            }
        }
        inputs.get(1).setText("110101199003071233");
        clickIn(realName.findViewById(android.R.id.content), "提交");
        waitFor("the verification", realName::isFinishing);
        LimitDialog dialog = (LimitDialog) ShadowDialog.getLatestDialog();
        System.out.println("[screen] real-name screen closed; dialog: " + dialog.messageView.getText());
        clickIn(dialog.getWindow().getDecorView(), "进入游戏");
        String[] info = new String[1];
        JKSdk.getVerificationInfo();
        JKSdk.setVerificationInfoListener(params -> info[0] = params);
        waitFor("the verification info", () -> info[0] != null);
        System.out.println("[game] verification info: " + info[0]);
    }

    /** Waits until the activity starts the screen, and returns its intent. */
    private static Intent started(Activity from, Class<?> screen) {
        Intent[] found = new Intent[1];
        waitFor(screen.getSimpleName(), () -> {
            for (Intent next = shadowOf(from).getNextStartedActivity(); next != null && found[0] == null;
                 next = shadowOf(from).getNextStartedActivity()) {
                if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static <T extends View> List<T> views(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    private static void clickIn(View root, String text) {
        for (TextView view : views(root, TextView.class, new ArrayList<>())) {
            if (view.isShown() && text.contentEquals(view.getText())) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }
}
