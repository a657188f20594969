package layaair.game.IMarket;

/**
 * Stand-in for the LayaAir runtime's host proxy type; the engine stand-in calls nothing on it.
 */
public interface IPluginRuntimeProxy {
}
