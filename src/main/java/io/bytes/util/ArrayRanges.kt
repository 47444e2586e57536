package io.bytes.util

/**
 * Throws ArrayIndexOutOfBoundsException unless [byteCount] bytes from [offset] lie within [size].
 */
fun checkOffsetAndCount(size: Long, offset: Long, byteCount: Long) {
    if (offset < 0 || byteCount < 0 || offset > size || size - offset < byteCount) {
        throw ArrayIndexOutOfBoundsException("size=$size offset=$offset byteCount=$byteCount")
    }
}

/** Returns true if [byteCount] bytes of [a] from [aOffset] equal those of [b] from [bOffset]. */
fun arrayRangeEquals(aOffset: Int, bOffset: Int, byteCount: Int, a: ByteArray, b: ByteArray): Boolean {
    for (i in 0 until byteCount) {
        if (a[aOffset + i] != b[bOffset + i]) return false
    }
    return true
}
