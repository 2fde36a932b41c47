// Stand-in for a class of the OMID SDK as shaded in the StartApp in-app SDK (not served), needed by the vendored
// com/iab/omid/library/startapp/walking/a/e.java: a background task that publishes a JSON state to the ad
// sessions whose ids it holds. Subclasses build the payload (doInBackground) and hand it on (a(String));
// this base then tells its owner the task is done.
package com.iab.omid.library.startapp.walking.a;

import android.os.AsyncTask;

import java.util.HashSet;

import org.json.JSONObject;

@SuppressWarnings("rawtypes")
public abstract class a extends AsyncTask {

    /** Ids of the sessions the state is for. */
    protected final HashSet<String> a;
    /** The state to publish. */
    protected final JSONObject b;
    /** Time of the state. */
    protected final double c;
    private final com.iab.omid.library.startapp.walking.a.b.b d;

    public a(com.iab.omid.library.startapp.walking.a.b.b owner, HashSet<String> sessionIds, JSONObject state, double timestamp) {
        this.d = owner;
        this.a = sessionIds;
        this.b = state;
        this.c = timestamp;
    }

    /** The payload has been handed on: tell the owner this task is done. */
    public void a(String payload) {
        if (d != null) {
            d.a(this);
        }
    }
}
