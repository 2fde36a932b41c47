// Stand-in for a class of the StartApp in-app SDK (com.startapp:inapp-sdk, not served), needed by the vendored
// com/startapp/a/a/a/a.kt: a class reference holding its Java class.
package com.startapp.b.d.b;

public class b_2<T> implements f<T> {

    private final Class<T> jClass;

    public b_2(Class<T> jClass) {
        this.jClass = jClass;
    }

    public Class<T> a() {
        return jClass;
    }
}
