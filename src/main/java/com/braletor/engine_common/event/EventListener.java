package com.braletor.engine_common.event;

/**
 * Receives the events of one id from {@link EventBus}.
 */
public interface EventListener {

    /**
     * The id is passed so that one listener registered for several ids can tell them apart.
     */
    void onEvent(int id, Object arg);
}
