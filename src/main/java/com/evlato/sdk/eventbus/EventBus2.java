/*
 * Calls subscriber methods by reflection, matching them by name against a tag. Subscribers are
 * held by identity in a list. Each dispatch works on a snapshot of it, scans each subscriber's
 * public methods and hands every match to deliver. deliver runs it on the main thread and skips it
 * if the subscriber was unregistered in the meantime.
 */
package com.evlato.sdk.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.evlato.sdk.utils.LogUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's own bus. A tag is the name of the subscriber method: postTag(tag) and post(String tag)
 * reach the annotated no-argument methods of that name, post(event, tag) the annotated
 * one-argument ones whose parameter takes the event. Only methods marked @Subscribe are called.
 */
public class EventBus2 {

    private static EventBus2 instance;

    private final List<Object> subscribers = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized EventBus2 getDefault() {
        if (instance == null) {
            instance = new EventBus2();
        }
        return instance;
    }

    public static EventBus2 getInstance() {
        return getDefault();
    }

    /**
     * Identity, not equals, decides duplicates, so two equal subscribers may both be registered.
     */
    public synchronized void register(Object subscriber) {
        for (Object o : subscribers) {
            if (o == subscriber) {
                return;
            }
        }
        subscribers.add(subscriber);
    }

    public synchronized void unregister(Object subscriber) {
        for (int i = 0; i < subscribers.size(); i++) {
            if (subscribers.get(i) == subscriber) {
                subscribers.remove(i);
                return;
            }
        }
    }

    public void post(String tag) {
        postTag(tag);
    }

    public void postTag(String tag) {
        dispatch(tag, null, false);
    }

    public void post(Object event, String tag) {
        dispatch(tag, event, true);
    }

    private void dispatch(String tag, Object event, boolean withEvent) {
        List<Object> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(subscribers);
        }
        for (Object subscriber : snapshot) {
            // getMethods lists public methods, inherited ones included, so a private or package
            // method is never found.
            for (Method method : subscriber.getClass().getMethods()) {
                Subscribe subscribe = method.getAnnotation(Subscribe.class);
                if (subscribe == null || !method.getName().equals(tag)) {
                    continue;
                }
                Class<?>[] params = method.getParameterTypes();
                // Every matching overload is called: with onX(String) and onX(Object), post("a",
                // "onX") calls both.
                if (withEvent ? params.length == 1 && accepts(params[0], event) : params.length == 0) {
                    deliver(subscriber, method, withEvent ? new Object[]{event} : new Object[0]);
                }
            }
        }
    }

    private static boolean accepts(Class<?> type, Object event) {
        // A null event fits any reference parameter but no primitive one, so post(null, "onX")
        // reaches onX(String) and not onX(int).
        if (event == null) {
            return !type.isPrimitive();
        }
        return type.isInstance(event);
    }

    private void deliver(final Object subscriber, final Method method, final Object[] args) {
        Runnable call = new Runnable() {
            @Override
            public void run() {
                synchronized (EventBus2.this) {
                    // Checked when the call runs, so a subscriber unregistered before a posted
                    // call reaches the main thread is not called.
                    if (!subscribers.contains(subscriber)) {
                        return;
                    }
                }
                try {
                    method.invoke(subscriber, args);
                } catch (IllegalAccessException e) {
                    LogUtils.i("EventBus2 " + method.getName() + ": " + e);
                } catch (InvocationTargetException e) {
                    // The subscriber's own exception is logged with its cause and not rethrown, so
                    // the remaining calls still run.
                    Log.e("LogUtils", "EventBus2 " + method.getName() + " threw", e.getCause());
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            call.run();
        } else {
            mainHandler.post(call);
        }
    }
}
