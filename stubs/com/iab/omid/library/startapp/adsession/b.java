// Stand-in for a class of the OMID SDK as shaded in the StartApp in-app SDK (not served), needed by the vendored
// com/iab/omid/library/startapp/walking/a/e.java: an ad session, with its id and the publisher its
// states go to.
package com.iab.omid.library.startapp.adsession;

public class b {

    private final String id;
    private final com.iab.omid.library.startapp.publisher.a publisher;

    public b(String id, com.iab.omid.library.startapp.publisher.a publisher) {
        this.id = id;
        this.publisher = publisher;
    }

    /** The publisher the session's states go to. */
    public com.iab.omid.library.startapp.publisher.a f() {
        return publisher;
    }

    /** The session id. */
    public String g() {
        return id;
    }
}
