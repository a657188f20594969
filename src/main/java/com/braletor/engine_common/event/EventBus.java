/*
 * Delivers events by integer id to the listeners registered for that id, each listener at most
 * once per id. Registration and the lookup for delivery share the instance lock, but listeners are
 * called outside it on a copy of the list, so a listener may add or remove listeners during
 * delivery. postEvent moves delivery onto the main thread; fireEvent calls listeners on the
 * caller's thread.
 */
package com.braletor.engine_common.event;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The bus that joins the engine modules by numeric event id. postEvent delivers on the main
 * thread (at once when called there); fireEvent delivers on the caller's thread.
 */
public class EventBus {

    private static EventBus instance;

    private final SparseArray<List<EventListener>> listeners = new SparseArray<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    public synchronized void addListener(int id, EventListener listener) {
        List<EventListener> list = listeners.get(id);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(id, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public synchronized void removeListener(int id, EventListener listener) {
        List<EventListener> list = listeners.get(id);
        if (list != null) {
            list.remove(listener);
        }
    }

    public void postEvent(int id) {
        postEvent(id, null);
    }

    /**
     * Off the main thread the listeners run later, on a main-looper pass, and see the list as it
     * is then.
     */
    public void postEvent(final int id, final Object arg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            fireEvent(id, arg);
        } else {
            mainHandler.post(() -> fireEvent(id, arg));
        }
    }

    public void fireEvent(int id, Object arg) {
        List<EventListener> copy;
        synchronized (this) {
            List<EventListener> list = listeners.get(id);
            if (list == null) {
                return;
            }
            // Copied under the lock so changes made during delivery affect only later events.
            copy = new ArrayList<>(list);
        }
        for (EventListener listener : copy) {
            listener.onEvent(id, arg);
        }
    }
}
