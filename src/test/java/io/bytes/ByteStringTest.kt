/*
 * Tests the byte buffer library in four parts. A SegmentedByteString spread over two arrays must
 * match a plain ByteString in equality, hashing, indexing and range comparison. Lines written into
 * a Buffer must read back without their line endings. selectPrefix must walk an Options trie over
 * buffered bytes, and SegmentPool must hand back recycled segments except shared ones.
 */
package io.bytes

import io.bytes.buffer.Buffer
import io.bytes.buffer.ByteString
import io.bytes.buffer.Options
import io.bytes.buffer.Segment
import io.bytes.buffer.SegmentPool
import io.bytes.buffer.SegmentedByteString
import io.bytes.util.readUtf8Line
import io.bytes.util.selectPrefix
import org.junit.Assert.*
import org.junit.Test

class ByteStringTest {
    private val text = "ab\r\ncd\n"

    // "ab\r" from position 1 of the first array, "\ncd\n" from position 0 of the second.
    private fun segmented() = SegmentedByteString(
        arrayOf("xab\r".toByteArray(), "\ncd\n".toByteArray()), intArrayOf(3, 7, 1, 0))

    private fun buffer(byteString: ByteString) = Buffer().also { byteString.writeTo(it, byteString.size()) }

    @Test
    fun segmentedActsLikePlain() {
        val plain = ByteString(text.toByteArray())
        val segmented = segmented()
        assertTrue(segmented == plain && plain == segmented)
        assertNotEquals(segmented, ByteString("ab\r\ncd\r".toByteArray()))
        assertEquals(plain.hashCode(), segmented.hashCode())
        assertEquals((0 until 7).map { plain.getByte(it) }, (0 until 7).map { segmented.getByte(it) })
        // Offset 2 is the carriage return at the end of the first array, so this three-byte
        // comparison crosses the array boundary.
        assertTrue(segmented.rangeEquals(2, "-\r\nc".toByteArray(), 1, 3))
        assertFalse(segmented.rangeEquals(2, "\r\nd".toByteArray(), 0, 3))
        // Only two bytes remain from offset 5, so a three-byte comparison is false even though the
        // first two bytes match.
        assertFalse(segmented.rangeEquals(5, "d\n?".toByteArray(), 0, 3))
        assertTrue(segmented.startsWith(ByteString("ab\r\nc".toByteArray()), 5))
        assertFalse(segmented.startsWith(ByteString("ab\r\nx".toByteArray()), 5))
        assertArrayEquals(plain.toByteArray(), segmented.toByteArray())
        assertEquals(text, segmented.utf8())
    }

    @Test
    fun readsLinesFromWrittenSegments() {
        val buffer = buffer(segmented())
        assertEquals(7L, buffer.size)
        // The argument is the line feed's position in the remaining bytes. At 3 it ends the first
        // line and the carriage return before it is dropped; then 2 ends the cd line.
        assertEquals("ab", buffer.readUtf8Line(3))
        assertEquals("cd", buffer.readUtf8Line(2))
        assertEquals(0L, buffer.size)
        // Once every byte is read, the buffer releases its segments and head becomes null.
        assertNull(buffer.head)
    }

    @Test
    fun selectPrefixWalksTrie() {
        // 0 = "ab", 1 = "ab\r\n", 2 = "ab\r\r": a scan of "ab" completing 0, a scan of "\r",
        // then a select between '\n' and '\r'.
        val options = Options(intArrayOf(
            -2, -1, 'a'.code, 'b'.code, -5,
            -1, 0, '\r'.code, -9,
            2, -1, '\n'.code, '\r'.code, 1, 2))
        // The longest matching option wins: the full text starts with option 1, while abx only
        // completes option 0.
        assertEquals(1, selectPrefix(buffer(segmented()), options, false))
        assertEquals(0, selectPrefix(buffer(ByteString("abx".toByteArray())), options, false))
        // With the flag true, input that ends inside a possible match gives -2, including empty
        // input, and a mismatch gives -1. With false the same short input gives -1, and ab alone
        // completes option 0.
        assertEquals(-1, selectPrefix(buffer(ByteString("ax".toByteArray())), options, true))
        assertEquals(-2, selectPrefix(buffer(ByteString("a".toByteArray())), options, true))
        assertEquals(-1, selectPrefix(buffer(ByteString("a".toByteArray())), options, false))
        assertEquals(0, selectPrefix(buffer(ByteString("ab".toByteArray())), options, false))
        assertEquals(-2, selectPrefix(Buffer(), options, true))
    }

    @Test
    fun poolRecyclesOnlyUnsharedSegments() {
        val segment = Segment()
        SegmentPool.recycle(segment)
        // The pool returns the segment just recycled, reset to limit 0.
        assertSame(segment, SegmentPool.take())
        assertEquals(0, segment.limit)
        val shared = Segment(ByteArray(8192), 0, 0, true)
        SegmentPool.recycle(shared)
        // A shared segment is not pooled, so take() hands out a different one.
        assertNotSame(shared, SegmentPool.take())
    }
}
