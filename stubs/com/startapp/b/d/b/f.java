// Stand-in for a class of the StartApp in-app SDK (com.startapp:inapp-sdk, not served), needed by the vendored
// com/startapp/a/a/a/a.kt: a reference to a class (implemented by b_2).
package com.startapp.b.d.b;

public interface f<T> {
}
