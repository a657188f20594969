package layaair.game.Market;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import layaair.game.IMarket.IPlugin;
import layaair.game.IMarket.IPluginRuntimeProxy;

/**
 * Stand-in for the LayaAir engine: it renders nothing. It keeps the options and proxy it is given,
 * and its view is a plain black View that takes the game's place on screen.
 */
public class GameEngine implements IPlugin {

    public final Map<String, String> options = new HashMap<>();
    public IPluginRuntimeProxy proxy;
    public boolean paused;
    private final Context context;
    private View view;

    public GameEngine(Context context) {
        this.context = context;
    }

    @Override
    public void game_plugin_set_runtime_proxy(IPluginRuntimeProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public void game_plugin_set_option(String key, String value) {
        options.put(key, value);
    }

    @Override
    public void game_plugin_init(int threadMode) {
        view = new View(context);
        view.setBackgroundColor(Color.BLACK);
    }

    @Override
    public View game_plugin_get_view() {
        return view;
    }

    @Override
    public void game_plugin_onPause() {
        paused = true;
    }

    @Override
    public void game_plugin_onResume() {
        paused = false;
    }

    @Override
    public void game_plugin_onDestory() {
        view = null;
    }
}
