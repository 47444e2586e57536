/*
 * Keeps a byte string as slices of several arrays without joining them, so byte lookups,
 * comparisons, hashing and buffer writes walk the slices in order. The directory has two halves of
 * segments.size entries each. For example, slices of 3 bytes at array position 10 and 5 bytes at
 * position 0 give [3, 8, 10, 0] and a size of 8. Operations that have no per-slice form, such as
 * utf8, toString and toAsciiLowercase, first flatten the slices into one array via toByteArray.
 */
package io.bytes.buffer

import io.bytes.util.HexDigits
import io.bytes.util.arrayRangeEquals
import io.bytes.util.checkOffsetAndCount

/**
 * An immutable sequence of bytes stored in several byte arrays. [directory] holds the end offset
 * of each segment, followed by the start position of each segment within its array.
 */
class SegmentedByteString(
    @Transient val segments: Array<ByteArray>,
    @Transient val directory: IntArray
) : ByteString(ByteString.EMPTY.data) {
    override fun utf8(): String = ByteString(toByteArray()).utf8()

    /**
     * The last cumulative end offset is the total length.
     */
    override fun size(): Int = directory[segments.size - 1]

    override fun getByte(index: Int): Byte {
        // Throws for an index outside 0 until size, before any segment lookup is made.
        checkOffsetAndCount(directory[segments.size - 1].toLong(), index.toLong(), 1L)
        val segment = HexDigits.segmentIndex(this, index)
        // A segment's first logical offset is the previous segment's end offset, or 0 for the
        // first segment.
        val segmentOffset = if (segment == 0) 0 else directory[segment - 1]
        val segmentPos = directory[segments.size + segment]

        // With directory [3, 8, 10, 0], index 4 lies in segment 1: segmentOffset 3 and segmentPos
        // 0 give array index 4 - 3 + 0 = 1.
        return segments[segment][index - segmentOffset + segmentPos]
    }

    override fun rangeEquals(offset: Int, other: ByteArray, otherOffset: Int, byteCount: Int): Boolean {
        // Out-of-range offsets or counts return false instead of throwing.
        if (offset < 0 || offset > size() - byteCount || otherOffset < 0 || otherOffset > other.size - byteCount) {
            return false
        }

        // Go segment by segment.
        var s = offset
        var otherOffset1 = otherOffset
        val e = offset + byteCount
        var segment = HexDigits.segmentIndex(this, offset)
        while (s < e) {
            val segmentOffset = if (segment == 0) 0 else directory[segment - 1]
            val segmentSize = directory[segment] - segmentOffset
            val segmentPos = directory[segments.size + segment]

            // Compares up to the end of the requested range or the end of the current segment,
            // whichever comes first, then moves on to the next segment.
            val commonSize = minOf(e, segmentOffset + segmentSize) - s

            if (!arrayRangeEquals(
                    s - segmentOffset + segmentPos,
                    otherOffset1,
                    commonSize,
                    segments[segment],
                    other
                )
            ) {
                return false
            }

            otherOffset1 += commonSize
            s += commonSize
            segment++
        }

        return true
    }

    override fun equals(other: Any?): Boolean {
        return when {
            other === this -> true
            // Matches any ByteString of the same size with the same bytes, however it is stored,
            // because startsWith compares every byte.
            other is ByteString && other.size() == size() && startsWith(other, size()) -> true
            else -> false
        }
    }

    override fun startsWith(prefix: ByteString, byteCount: Int): Boolean {
        // A prefix longer than this string never matches.
        if (size() - byteCount < 0) return false

        var s = 0
        var prefixSegmentOffset = 0
        var segment = HexDigits.segmentIndex(this, 0)
        while (s < byteCount) {
            val segmentOffset = if (segment == 0) 0 else directory[segment - 1]
            val segmentSize = directory[segment] - segmentOffset
            val segmentPos = directory[segments.size + segment]

            val commonSize = minOf(byteCount, segmentOffset + segmentSize) - s

            // The roles swap here: each slice of this string is passed to prefix.rangeEquals as
            // the array to compare, so prefix may be any ByteString.
            if (!prefix.rangeEquals(
                    prefixSegmentOffset,
                    segments[segment],
                    s - segmentOffset + segmentPos,
                    commonSize
                )
            ) {
                return false
            }

            prefixSegmentOffset += commonSize
            s += commonSize
            segment++
        }

        return true
    }

    override fun toAsciiLowercase(): ByteString {
        return ByteString(toByteArray()).toAsciiLowercase()
    }

    override fun hashCode(): Int {
        // hashCode is a cache inherited from ByteString, and 0 means not yet computed, so content
        // that hashes to 0 is hashed again on each call.
        var result = hashCode
        if (result != 0) return result

        // Hash the bytes segment by segment, without copying them.
        result = 1
        val segmentCount = segments.size
        var segment = 0
        var segmentOffset = 0
        while (segment < segmentCount) {
            var segmentPos = directory[segmentCount + segment]
            val nextSegmentOffset = directory[segment]
            val data = segments[segment]
            // limit is the slice's start position plus its length, so only the bytes this string
            // uses are hashed.
            val limit = nextSegmentOffset - segmentOffset + segmentPos
            while (segmentPos < limit) {
                // This is the formula of java.util.Arrays.hashCode over the flattened bytes, using
                // signed byte values.
                result = result * 31 + data[segmentPos]
                segmentPos++
            }
            segment++
            segmentOffset = nextSegmentOffset
        }
        hashCode = result
        return result
    }
    /**
     * Appends the first byteCount bytes to buffer without copying, by wrapping each slice in a
     * Segment that points at this string's own array.
     */
    override fun writeTo(buffer: Buffer, byteCount: Int) {
        // Walk through the segments by their directory entry.
        var s = 0
        var segment = HexDigits.segmentIndex(this, 0)
        while (s < byteCount) {
            val segmentOffset = if (segment == 0) 0 else directory[segment - 1]
            val segmentSize = directory[segment] - segmentOffset
            val segmentPos = directory[segments.size + segment]

            val partOffset = segmentPos + (s - segmentOffset)
            val partSize = minOf(byteCount, segmentSize + segmentOffset) - s

            val content = segments[segment]
            // shared is true, so SegmentPool.recycle returns without pooling these segments.
            val part = Segment(content, partOffset, partOffset + partSize, true)
            val head = buffer.head
            // The buffer's segments form a circular list: an empty buffer gets the part as a
            // one-element ring, and otherwise the part is pushed after the tail, head.prev.
            if (head == null) {
                part.prev = part
                part.next = part
                buffer.head = part
            } else {
                head.prev!!.push(part)
            }

            s += partSize
            segment++
        }

        // The size is raised once, after every slice is linked.
        buffer.size += byteCount.toLong()
    }

    override fun toByteArray(): ByteArray {
        // Copies each slice in order into a new array of the full size.
        val result = ByteArray(size())
        var resultPos = 0
        var segmentOffset = 0
        var segment = 0
        val s = segments.size
        while (segment < s) {
            val segmentPos = directory[s + segment]
            val nextSegmentOffset = directory[segment]
            val source = segments[segment]
            val segmentSize = nextSegmentOffset - segmentOffset
            source.copyInto(result, resultPos, segmentPos, segmentPos + segmentSize)
            resultPos += segmentSize
            segment++
            segmentOffset = nextSegmentOffset
        }
        return result
    }

    /**
     * Returns a new copy on each call rather than a backing array.
     */
    override fun internalArray(): ByteArray = toByteArray()

    override fun toString(): String {
        return ByteString(toByteArray()).toString()
    }
}
