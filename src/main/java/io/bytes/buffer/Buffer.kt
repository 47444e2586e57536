package io.bytes.buffer

import io.bytes.util.checkOffsetAndCount
import java.io.EOFException
import java.nio.charset.Charset

/**
 * Bytes kept in a circular, doubly linked list of segments starting at [head]. Reading consumes
 * bytes from the head and returns emptied segments to [SegmentPool].
 */
class Buffer {
    var head: Segment? = null

    /** The number of bytes in all segments together. */
    var size: Long = 0L

    fun getByte(pos: Long): Byte {
        checkOffsetAndCount(size, pos, 1L)
        var segment = head!!
        var offset = pos
        while (offset >= segment.limit - segment.pos) {
            offset -= segment.limit - segment.pos
            segment = segment.next!!
        }
        return segment.data[segment.pos + offset.toInt()]
    }

    /** Reads and removes [byteCount] bytes, decoded with [charset]. */
    fun readString(byteCount: Long, charset: Charset): String {
        require(byteCount in 0..Int.MAX_VALUE) { "byteCount: $byteCount" }
        if (size < byteCount) throw EOFException()
        val result = ByteArray(byteCount.toInt())
        var offset = 0
        while (offset < result.size) {
            val segment = head!!
            val count = minOf(result.size - offset, segment.limit - segment.pos)
            segment.data.copyInto(result, offset, segment.pos, segment.pos + count)
            offset += count
            consume(segment, count)
        }
        return String(result, charset)
    }

    /** Removes [byteCount] bytes without reading them. */
    fun skip(byteCount: Long) {
        var remaining = byteCount
        while (remaining > 0) {
            val segment = head ?: throw EOFException()
            val count = minOf(remaining, (segment.limit - segment.pos).toLong()).toInt()
            consume(segment, count)
            remaining -= count
        }
    }

    /** Drops [count] bytes of the head [segment]; once it is empty it is unlinked and recycled. */
    private fun consume(segment: Segment, count: Int) {
        segment.pos += count
        size -= count
        if (segment.pos == segment.limit) {
            val next = segment.next!!
            head = if (next === segment) null else next
            segment.prev!!.next = next
            next.prev = segment.prev
            segment.next = null
            segment.prev = null
            SegmentPool.recycle(segment)
        }
    }
}
