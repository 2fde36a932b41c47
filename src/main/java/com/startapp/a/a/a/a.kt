/*
 * Turns a list of strings into positions recorded on a b_2 sized a times b, using a 64-bit
 * MurmurHash whose two chained outputs spread each string across a equal slices. The companion
 * also holds separate helpers: floor modulus, the last element of a stepped range, bytes or a
 * reader to a string, a pair factory, and mapping a primitive Java class to its wrapper. The hash
 * reads by absolute index, so the buffer's position is left as it was.
 */
package com.startapp.a.a.a

import com.startapp.a.a.c.c
import com.startapp.b.d.b.f
import com.startapp.b.f_2
import java.io.IOException
import java.io.Reader
import java.io.StringWriter
import java.io.Writer
import java.nio.ByteBuffer
import java.nio.charset.Charset

/**
 * Builds a [b_2] of size [a] * [b] from a list of strings.
 */
open class a(@JvmField val a: Int, @JvmField val b: Int) {

    /**
     * Adds [a] positions per string to a new [b_2]: the range of the signature is split into [a]
     * equal slices and each position falls into its own slice, derived from two chained hashes.
     */
    fun a(keywords: List<String>): b_2 {
        // One instance is built per call, and every keyword adds its positions to it.
        val signature = b_2(a * b)
        keywords.forEach {
            // Uses the platform default charset, so non-ASCII strings can map to different
            // positions on devices with different defaults.
            val keywordAsBuffer = ByteBuffer.wrap(it.toByteArray(Charset.defaultCharset()))
            val maxValue = signature.a()

            val positions = LongArray(a)
            // Integer division leaves any remainder of maxValue unused; for example, maxValue 100
            // and a 3 give slices [0,33), [33,66) and [66,99). If maxValue is below a, sliceSize
            // is zero and the modulo below throws ArithmeticException.
            val sliceSize = maxValue / a

            val seed1 = Companion.a(keywordAsBuffer, keywordAsBuffer.position(), keywordAsBuffer.remaining(), 0L)
            // The second hash reuses the same bytes but is seeded with the first result, so two
            // independent-looking values come from one string.
            val seed2 = Companion.a(keywordAsBuffer, keywordAsBuffer.position(), keywordAsBuffer.remaining(), seed1)

            for (i in 0 until a) {
                val index = i.toLong()
                // The signed Long remainder can be negative, and abs keeps the offset inside its
                // slice; for example, i 1, sliceSize 33, seed1 5 and seed2 -10 give abs(-5) = 5,
                // so the position is 38.
                positions[i] = index * sliceSize + Math.abs((index * seed2 + seed1) % sliceSize)
            }
            for (position in positions) {
                signature.a(position)
            }
        }

        return signature
    }

    companion object {
        /** MurmurHash64A over [length] bytes of [buffer] starting at [offset]. */
        @JvmStatic
        fun a(buffer: ByteBuffer, offset: Int, length: Int, seed: Long): Long {
            val m = -0x395B586CA42E166BL
            val r = 47

            // Only the low 32 bits of the seed count, so seeds that differ only in their high bits
            // hash the same.
            var h = (seed and 0xFFFFFFFFL) xor (length * m)

            var currentIndex = offset
            // length shr 3 is the number of whole 8-byte blocks; each block is assembled
            // little-endian, and the masks stop sign extension of the signed bytes.
            for (i in 0 until (length shr 3)) {

                var k = (buffer.get(currentIndex).toLong() and 0x00FFL) +
                        (buffer.get(currentIndex + 1).toLong() shl 8 and 0xFF00L) +
                        (buffer.get(currentIndex + 2).toLong() shl 16 and 0xFF0000L) +
                        (buffer.get(currentIndex + 3).toLong() shl 24 and 0xFF000000L) +
                        (buffer.get(currentIndex + 4).toLong() shl 32 and 0xFF00000000L) +
                        (buffer.get(currentIndex + 5).toLong() shl 40 and 0xFF0000000000L) +
                        (buffer.get(currentIndex + 6).toLong() shl 48 and 0xFF000000000000L) +
                        (buffer.get(currentIndex + 7).toLong() shl 56)
                currentIndex += 8

                k *= m
                k = k xor k.ushr(r)
                k *= m
                h = h xor k
                h *= m
            }

            // The one to seven trailing bytes are folded in here; for example, length 11 gives one
            // block and a remainder of 3, reading offset+8 to offset+10, with the multiply applied
            // once after all of them.
            val remainder = length and 0x07
            if (remainder >= 7) {
                h = h xor (buffer.get(offset + (length - (remainder) + 6)).toLong() shl 48)
            }
            if (remainder >= 6) {
                h = h xor (buffer.get(offset + (length - (remainder) + 5)).toLong() shl 40)
            }
            if (remainder >= 5) {
                h = h xor (buffer.get(offset + (length - (remainder) + 4)).toLong() shl 32)
            }
            if (remainder >= 4) {
                h = h xor (buffer.get(offset + (length - (remainder) + 3)).toLong() shl 24)
            }
            if (remainder >= 3) {
                h = h xor (buffer.get(offset + (length - (remainder) + 2)).toLong() shl 16)
            }
            if (remainder >= 2) {
                h = h xor (buffer.get(offset + (length - (remainder) + 1)).toLong() shl 8)
            }
            if (remainder >= 1) {
                h = h xor buffer.get(offset + (length - (remainder))).toLong()
                h *= m
            }

            // The final shift-multiply-shift mixes the high bits into the low ones.
            h = h xor h.ushr(r)
            h *= m
            h = h xor h.ushr(r)

            return h
        }

        /** Floor modulus: never negative for a positive [modulus]. */
        @JvmStatic
        fun a(i: Int, modulus: Int) = if (i % modulus >= 0) i % modulus else i % modulus + modulus

        /** Difference of [from] and [to] taken modulo [mod], never negative. */
        @JvmStatic
        fun b(from: Int, to: Int, mod: Int): Int = a(a(from, mod) - a(to, mod), mod)

        /** Last element reached when stepping from [start] towards [end] by [step]. */
        @JvmStatic
        fun a(start: Int, end: Int, step: Int): Int {
            when {
                // For example, start 0, end 10 and step 3 give b(10, 0, 3) = 1, so the result is
                // 9; a start at or past end returns end.
                step > 0 -> return if (start >= end) end else end - b(end, start, step)
                // For example, start 10, end 0 and step -3 give b(10, 0, 3) = 1, so the result is
                // 1, the last of 10, 7, 4, 1.
                step < 0 -> return if (start <= end) end else end + b(start, end, -step)
                else -> throw IllegalArgumentException("Step is zero.")
            }
        }

        @JvmStatic
        fun a(bytes: ByteArray?): String? {
            val charset = c.a
            // A null array gives null; otherwise the bytes are decoded with the charset held in
            // c.a.
            return bytes?.let { String(it, charset) }
        }

        @JvmStatic
        fun <A, B> a(first: A, second: B): f_2<A, B> = f_2(first, second)

        @JvmStatic
        @Throws(IOException::class)
        fun a(reader: Reader): String {
            val buffer = StringWriter()
            // Reads to the end of the stream in 8192-char chunks; the reader is not closed here.
            a(reader, buffer, 8192)
            return buffer.toString()
        }

        @JvmStatic
        @Throws(IOException::class)
        fun a(reader: Reader, out: Writer, bufferSize: Int): Long {
            var charsCopied: Long = 0
            val buffer = CharArray(bufferSize)
            var chars = reader.read(buffer)
            // read returns -1 at the end of the stream, which ends the loop.
            while (chars >= 0) {
                out.write(buffer, 0, chars)
                charsCopied += chars
                chars = reader.read(buffer)
            }
            // The count is a Long, so streams longer than Int.MAX_VALUE chars do not overflow it.
            return charsCopied
        }

        /** Java class behind [kClass], with primitive types replaced by their wrapper classes. */
        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun <T : Any> a(kClass: f<T>): Class<T> {
            // The cast throws ClassCastException for any f that is not a com.startapp.b.d.b.b_2.
            val jc = (kClass as com.startapp.b.d.b.b_2).a()
            return (if (jc.isPrimitive) {
                // Primitive classes are matched by name; void maps to Void, and any other name is
                // returned unchanged.
                when (jc.name) {
                    "int" -> Int::class.javaObjectType
                    "boolean" -> Boolean::class.javaObjectType
                    "byte" -> Byte::class.javaObjectType
                    "char" -> Char::class.javaObjectType
                    "double" -> Double::class.javaObjectType
                    "float" -> Float::class.javaObjectType
                    "long" -> Long::class.javaObjectType
                    "short" -> Short::class.javaObjectType
                    "void" -> Void::class.java
                    else -> jc
                }
            } else {
                jc
            }) as Class<T>
        }
    }
}
