// Stand-in for a class of the StartApp in-app SDK (com.startapp:inapp-sdk, not served), needed by the vendored
// com/startapp/a/a/a/a.kt: a fixed-size bit set (the keyword signature a.kt builds).
package com.startapp.a.a.a;

public class b_2 {

    private final long size;
    private final long[] words;

    public b_2(int size) {
        this.size = size;
        this.words = new long[(size + 63) / 64];
    }

    /** Number of bits. */
    public long a() {
        return size;
    }

    /** Sets bit index. */
    public void a(long index) {
        words[(int) (index >>> 6)] |= 1L << (index & 63);
    }

    /** Whether bit index is set. */
    public boolean b(long index) {
        return (words[(int) (index >>> 6)] & (1L << (index & 63))) != 0;
    }
}
