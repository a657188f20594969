package layaair.game.browser;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the LayaAir Conch runtime's script bridge: there is no script engine here, so each
 * script the Java side sends to the game is printed and recorded in {@link #scripts}.
 */
public class ConchJNI {

    public static final List<String> scripts = new CopyOnWriteArrayList<>();

    public static void RunJS(String script) {
        System.out.println("[game] " + script);
        scripts.add(script);
    }
}
