package io.bytes.util

import io.bytes.buffer.SegmentedByteString

object HexDigits {
    /** Returns the value 0..15 of the hex digit [c], in either case. */
    fun decode(c: Char): Int = when (c) {
        in '0'..'9' -> c - '0'
        in 'a'..'f' -> c - 'a' + 10
        in 'A'..'F' -> c - 'A' + 10
        else -> throw IllegalArgumentException("Unexpected hex digit: $c")
    }

    /** Returns the index of the segment of [byteString] that holds byte [pos]. */
    fun segmentIndex(byteString: SegmentedByteString, pos: Int): Int {
        // The first half of directory holds the ascending end offsets. The segment ends after pos,
        // so an exact hit on pos + 1 is it; otherwise it is the insertion point.
        val index = byteString.directory.binarySearch(pos + 1, 0, byteString.segments.size)
        return if (index >= 0) index else index.inv()
    }
}
