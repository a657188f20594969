package layaair.game.browser;

/**
 * Stand-in for the LayaAir runtime's reply to a script call: prints the reply and records it with
 * {@link ConchJNI#scripts} as {@code Class.method(value)}.
 */
public class ExportJavaFunction {

    public static void CallBackToJS(Class<?> cls, String method, Object value) {
        ConchJNI.RunJS(cls.getSimpleName() + "." + method + "(" + value + ")");
    }
}
