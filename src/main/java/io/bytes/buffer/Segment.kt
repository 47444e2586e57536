package io.bytes.buffer

/**
 * The bytes of [data] from [pos] up to [limit], linked to other segments by [next] and [prev]. A
 * shared segment's array is also held elsewhere, so it is never pooled.
 */
class Segment(
    val data: ByteArray,
    var pos: Int,
    var limit: Int,
    val shared: Boolean
) {
    var next: Segment? = null

    var prev: Segment? = null

    /** An empty, unshared segment of 8192 bytes, the size SegmentPool counts per segment. */
    constructor() : this(ByteArray(8192), 0, 0, false)

    /** Links [segment] in right after this one and returns it. */
    fun push(segment: Segment): Segment {
        segment.prev = this
        segment.next = next
        next!!.prev = segment
        next = segment
        return segment
    }
}
