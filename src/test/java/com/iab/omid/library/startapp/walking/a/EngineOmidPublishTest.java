/*
 * Registers three entries whose callbacks record the payload and time they receive. It then runs
 * the task with a set naming two of them plus one unregistered id. The checks are that only the
 * two named entries were called, in the order shown, and that the completion callback got the task
 * exactly once.
 */
package com.iab.omid.library.startapp.walking.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.iab.omid.library.startapp.adsession.b;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The OMID publish task hands its state to the registered sessions it names, then tells its owner. */
@RunWith(RobolectricTestRunner.class)
public class EngineOmidPublishTest {

    @Test
    public void publishesStateToNamedRegisteredSessionsOnly() throws Exception {
        // Makes AsyncTask background work run at once on the calling thread; the main-looper idle
        // below then runs whatever is posted back.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        List<String> received = new ArrayList<>();
        com.iab.omid.library.startapp.b.a registry = com.iab.omid.library.startapp.b.a.a();
        registry.a(new b("omid-1", (payload, time) -> received.add("omid-1 " + payload + " " + time)));
        registry.a(new b("omid-2", (payload, time) -> received.add("omid-2 " + payload + " " + time)));
        registry.a(new b("omid-3", (payload, time) -> received.add("omid-3 " + payload + " " + time)));
        List<a> done = new ArrayList<>();

        // "gone" has no registered entry, so only omid-1 and omid-3 are expected to be called.
        e task = new e(done::add, new HashSet<>(Arrays.asList("omid-1", "omid-3", "gone")),
                new JSONObject().put("viewable", true), 12.5);
        task.execute();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("omid-1 {\"viewable\":true} 12.5", "omid-3 {\"viewable\":true} 12.5"), received);
        assertEquals(1, done.size());
        assertSame(task, done.get(0));
    }
}
