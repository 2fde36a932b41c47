/*
 * Builds keyword signatures through a with 3 and 10 and checks them: the same keywords in any
 * order give the same bits, and no keywords give none. A single keyword sets one bit in each
 * 10-bit slice, and a pair equals the OR of its single-keyword signatures. The second test checks
 * that the hash call reads only the given offset and length of a buffer and that its last argument
 * changes the result, then pins several static helpers to fixed results.
 */
package com.startapp.a.a.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.BitSet;

import org.junit.Test;

/** The StartApp keyword signature (bloom filter over MurmurHash64A) and its helpers. */
public class EngineKeywordSignatureTest {

    /** 3 positions per keyword in a 30-bit signature: one in each slice of 10 bits. */
    private static BitSet signature(String... keywords) {
        // Each index i below bits.a() for which bits.b(i) holds is copied into a BitSet, so
        // signatures can be compared with equals, cardinality and or.
        b_2 bits = new a(3, 10).a(Arrays.asList(keywords));
        BitSet set = new BitSet();
        for (int i = 0; i < bits.a(); i++) {
            if (bits.b(i)) set.set(i);
        }
        return set;
    }

    @Test
    public void sameKeywordsGiveTheSameSignatureOthersDiffer() {
        BitSet sportNews = signature("sport", "news");
        assertEquals(sportNews, signature("sport", "news"));
        assertEquals(sportNews, signature("news", "sport"));
        assertNotEquals(sportNews, signature("cars"));
        assertEquals(new BitSet(), signature());

        BitSet cars = signature("cars");
        assertEquals(3, cars.cardinality());
        for (int slice = 0; slice < 3; slice++) {
            // BitSet.get(from, to) excludes to, so the three ranges are bits 0-9, 10-19 and 20-29,
            // and each must hold exactly one set bit.
            assertEquals(1, cars.get(slice * 10, slice * 10 + 10).cardinality());
        }
        BitSet union = signature("sport");
        union.or(signature("news"));
        assertEquals(union, sportNews);
    }

    @Test
    public void hashReadsTheGivenSliceAndHelpersFollowTheirRules() throws Exception {
        byte[] key = "keyword-abc".getBytes(StandardCharsets.US_ASCII); // 8 bytes + 3 tail bytes
        // The array has 20 bytes: 5 zero bytes, the 11 key bytes, then 4 zero bytes. Equal hashes
        // below therefore show that only bytes 5 to 15 are read.
        byte[] padded = new byte[key.length + 9];
        System.arraycopy(key, 0, padded, 5, key.length);
        long alone = a.a(ByteBuffer.wrap(key), 0, key.length, 0L);
        assertEquals(alone, a.a(ByteBuffer.wrap(padded), 5, key.length, 0L));
        assertNotEquals(alone, a.a(ByteBuffer.wrap(key), 0, key.length, 1L));

        assertEquals(2, a.a(-7, 3));
        assertEquals(9, a.a(0, 10, 3));
        assertEquals(1, a.a(10, 0, -3));
        // The primitive int.class must come back as Integer.class, while String.class comes back
        // unchanged.
        assertEquals(Integer.class, a.a(new com.startapp.b.d.b.b_2<>(int.class)));
        assertEquals(String.class, a.a(new com.startapp.b.d.b.b_2<>(String.class)));
        char[] text = new char[20000];
        Arrays.fill(text, 'x');
        assertEquals(new String(text), a.a(new StringReader(new String(text))));
        // The cast selects the byte[] overload of a.a, which must give null for null input.
        assertNull(a.a((byte[]) null));
    }
}
