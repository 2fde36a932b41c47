// Stand-in for a class of the StartApp in-app SDK (com.startapp:inapp-sdk, not served), needed by the vendored
// com/startapp/a/a/a/a.kt: a pair of two values.
package com.startapp.b;

public class f_2<A, B> {
    public final A a;
    public final B b;

    public f_2(A a, B b) {
        this.a = a;
        this.b = b;
    }
}
