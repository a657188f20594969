package layaair.game.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for the LayaAir runtime settings: reads config.ini as key=value lines; a null stream
 * leaves the settings empty.
 */
public class config {

    private static config instance;
    public final Properties values = new Properties();

    public static config GetInstance() {
        if (instance == null) {
            instance = new config();
        }
        return instance;
    }

    public void init(InputStream in) {
        if (in == null) {
            return;
        }
        try (InputStream stream = in) {
            values.load(stream);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
