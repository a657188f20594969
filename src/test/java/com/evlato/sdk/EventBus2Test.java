/*
 * Checks how EventBus2 routes a tag to a subscriber's @Subscribe methods of that name, and runs
 * MAIN-mode ones on the main thread.
 */
package com.evlato.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.evlato.sdk.eventbus.EventBus2;
import com.evlato.sdk.eventbus.Subscribe;
import com.evlato.sdk.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import game.Boot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventBus2Test {

    public static class Subscriber {
        /**
         * Synchronized because a delivery may come from a thread other than the test's.
         */
        final List<String> calls = Collections.synchronizedList(new ArrayList<>());

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void done() {
            calls.add("done()" + (Looper.myLooper() == Looper.getMainLooper() ? "@main" : "@worker"));
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void done(Integer code) {
            calls.add("done(Integer " + code + ")");
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void done(String text) {
            calls.add("done(String " + text + ")");
        }

        public void plain() {
            calls.add("plain()");
        }
    }

    @Test
    public void aTagReachesTheAnnotatedMethodsOfThatNameByArityAndType() {
        EventBus2 bus = EventBus2.getDefault();
        Subscriber subscriber = new Subscriber();
        bus.register(subscriber);
        bus.register(subscriber);
        // Expected trace: postTag and post with the tag alone each reach done() once, despite the
        // double register. 7 reaches the Integer overload and "x" reaches the String one. 7L
        // matches no overload, plain has no annotation, and nothing arrives after unregister.
        bus.postTag("done");
        bus.post("done");
        bus.post(7, "done");
        bus.post("x", "done");
        bus.post(7L, "done");
        bus.postTag("plain");
        bus.unregister(subscriber);
        bus.postTag("done");
        assertEquals(List.of("done()@main", "done()@main", "done(Integer 7)", "done(String x)"), subscriber.calls);
    }

    @Test
    public void aPostFromAWorkerRunsOnTheMainThread() throws Exception {
        Subscriber subscriber = new Subscriber();
        EventBus2.getDefault().register(subscriber);
        Thread worker = new Thread(() -> EventBus2.getDefault().postTag("done"));
        worker.start();
        worker.join();
        // Right after the worker ends nothing has arrived, because the MAIN-mode call is handed to
        // the main looper instead of running on the worker.
        assertTrue(subscriber.calls.isEmpty());
        Boot.waitFor("the delivery", () -> !subscriber.calls.isEmpty());
        assertEquals(List.of("done()@main"), subscriber.calls);
        // The default bus outlives this test, so the subscriber is removed.
        EventBus2.getDefault().unregister(subscriber);
    }
}
