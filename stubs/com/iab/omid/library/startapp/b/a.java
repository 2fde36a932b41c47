// Stand-in for a class of the OMID SDK as shaded in the StartApp in-app SDK (not served), needed by the vendored
// com/iab/omid/library/startapp/walking/a/e.java: the registry of open ad sessions.
package com.iab.omid.library.startapp.b;

import java.util.ArrayList;
import java.util.Collection;

public class a {

    private static final a instance = new a();
    private final ArrayList<com.iab.omid.library.startapp.adsession.b> sessions = new ArrayList<>();

    public static a a() {
        return instance;
    }

    /** Registers an open session. */
    public void a(com.iab.omid.library.startapp.adsession.b session) {
        sessions.add(session);
    }

    /** The open sessions. */
    public Collection<com.iab.omid.library.startapp.adsession.b> b() {
        return sessions;
    }
}
