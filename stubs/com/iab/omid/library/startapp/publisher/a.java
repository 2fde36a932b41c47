// Stand-in for a class of the OMID SDK as shaded in the StartApp in-app SDK (not served), needed by the vendored
// com/iab/omid/library/startapp/walking/a/e.java (through adsession.b.f()): receives a session's states.
package com.iab.omid.library.startapp.publisher;

public interface a {
    /** Receives a published state (JSON text) and its time. */
    void b(String payload, double timestamp);
}
