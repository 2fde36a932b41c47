// Stand-in for a class of the OMID SDK as shaded in the StartApp in-app SDK (not served), needed by the vendored
// com/iab/omid/library/startapp/walking/a/e.java: the owner of publish tasks, told when one is done.
package com.iab.omid.library.startapp.walking.a.b;

public interface b {
    void a(com.iab.omid.library.startapp.walking.a.a finishedTask);
}
