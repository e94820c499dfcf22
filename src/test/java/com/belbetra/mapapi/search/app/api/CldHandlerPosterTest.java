/*
 * Checks CldToolKit's two ways of running work on the main thread from a worker: async posts run
 * in the order they were posted, and the sync post blocks the worker until its runnable has run.
 * The test thread idles the main looper while it joins the worker, so the posts run there, and
 * "true" marks each one as having run on the main thread.
 */
package com.belbetra.mapapi.search.app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A worker's posts run on the main looper in order; a sync post returns once it has run. */
@RunWith(RobolectricTestRunner.class)
public class CldHandlerPosterTest {

    @Test
    public void workerPostsRunOnTheMainThreadInOrder() throws Exception {
        final List<String> ran = Collections.synchronizedList(new ArrayList<String>());
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                for (final String name : new String[] {"a", "b"}) {
                    CldToolKit.runOnMainThreadAsync(new Runnable() {
                        @Override
                        public void run() {
                            ran.add(name + Looper.getMainLooper().isCurrentThread());
                        }
                    });
                }
                // The worker's next line adds its entry only after this call returns, so that
                // entry follows "synctrue" only if the call waits.
                CldToolKit.runOnMainThreadSync(new Runnable() {
                    @Override
                    public void run() {
                        ran.add("sync" + Looper.getMainLooper().isCurrentThread());
                    }
                });
                ran.add("worker goes on");
            }
        });
        worker.start();
        long end = System.currentTimeMillis() + 20000;
        // Without idling the looper here, the sync post could never run and the worker would stay
        // blocked until the 20 s deadline.
        while (worker.isAlive() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            worker.join(20);
        }
        assertFalse(worker.isAlive());
        assertEquals("[atrue, btrue, synctrue, worker goes on]", ran.toString());
    }
}
