// Stand-in for a class of the StartApp in-app SDK (com.startapp:inapp-sdk, not served), needed by the vendored
// com/startapp/a/a/a/a.kt: the charset bytes are decoded with.
package com.startapp.a.a.c;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class c {
    public static final Charset a = StandardCharsets.UTF_8;

    private c() {
    }
}
