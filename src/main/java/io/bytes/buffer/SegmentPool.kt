package io.bytes.buffer

import java.util.concurrent.atomic.AtomicReference

/**
 * A pool of unused segments, split into hash buckets chosen by thread id.
 *
 * Each bucket holds an intrusive lock-free stack of segments.
 */
object SegmentPool {
    /** The maximum number of bytes to pool per hash bucket. */
    val MAX_HASH_BUCKET_SIZE = 64 * 1024

    /**
     * Rounds down to a power of two so a thread id can be masked into a bucket. With 4 processors,
     * 7 gives 4 buckets; with 1 processor, 1 gives a single bucket.
     */
    val HASH_BUCKET_COUNT = Integer.highestOneBit((Runtime.getRuntime().availableProcessors() * 2) - 1)

    /** Marker held by a hash bucket while it is locked. */
    val EMPTY_SEGMENT = Segment(ByteArray(0), 0, 0, false)

    /**
     * Each hash bucket can be locked separately by the atomically manipulating its segment pointer.
     * When locked, the segment pointer holds an empty segment.
     * Each bucket maintains its own byteCount limited by MAX_HASH_BUCKET_SIZE.
     */
    val hashBuckets = Array(HASH_BUCKET_COUNT) { AtomicReference<Segment?>() }

    fun recycle(segment: Segment) {
        require(segment.next == null && segment.prev == null)
        if (segment.shared) return // This segment cannot be recycled.

        // The mask works because the bucket count is a power of two. With 4 buckets, thread id 13
        // maps to bucket 1.
        val hashBucketIndex = (Thread.currentThread().id and (HASH_BUCKET_COUNT - 1L)).toInt()
        val hashBucket = hashBuckets[hashBucketIndex]

        // Swapping in EMPTY_SEGMENT takes the bucket's lock. If another thread already holds it,
        // the segment is dropped rather than waited on.
        val oldSegment = hashBucket.getAndSet(EMPTY_SEGMENT)
        if (oldSegment === EMPTY_SEGMENT) return // This segment cannot be recycled.
        // The head segment's limit holds the bucket's running byte count, not a data limit.
        val byteCount = (oldSegment?.limit ?: 0)
        if (byteCount >= MAX_HASH_BUCKET_SIZE) {
            hashBucket.set(oldSegment) // This segment cannot be recycled.
            return // 这个桶容量已满，丢弃 segment
        }

        segment.next = oldSegment
        segment.pos = 0
        // Each pooled segment adds 8192 bytes to the bucket's count.
        segment.limit = byteCount + 8192
        // Storing the new head releases the lock.
        hashBucket.set(segment)
    }

    fun take(): Segment {
        val hashBucketIndex = (Thread.currentThread().id and (HASH_BUCKET_COUNT - 1L)).toInt()
        val hashBucket = hashBuckets[hashBucketIndex]

        val segment = hashBucket.getAndSet(EMPTY_SEGMENT)
        when {
            segment === EMPTY_SEGMENT -> {
                // We didn't acquire the lock. Don't take a pooled segment.
                return Segment()
            }
            segment == null -> {
                // We acquired the lock but the pool was empty. Unlock.
                hashBucket.set(null)
                return Segment() // 池为空，创建新的 segment
            }
            else -> {
                // We acquired the lock and the pool was not empty. Pop the first element and return it.
                hashBucket.set(segment.next)
                segment.next = null
                // Clears the byte count kept in limit while the segment was pooled.
                segment.limit = 0
                return segment
            }
        }
    }
}
