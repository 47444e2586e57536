package io.bytes.buffer

import io.bytes.util.HEX_DIGITS
import io.bytes.util.arrayRangeEquals

/**
 * An immutable sequence of bytes held in [data]. [utf8] and [hashCode] cache the decoded text and
 * the hash once they are computed.
 */
open class ByteString(internal val data: ByteArray) {
    @Transient internal var utf8: String? = null

    /** 0 until the hash is computed. */
    @Transient internal var hashCode: Int = 0

    open fun utf8(): String {
        return utf8 ?: String(data, Charsets.UTF_8).also { utf8 = it }
    }

    open fun size(): Int = data.size

    open fun getByte(index: Int): Byte = data[index]

    /**
     * Returns true if the [byteCount] bytes from [offset] equal those of [other] from [otherOffset];
     * out-of-range arguments give false.
     */
    open fun rangeEquals(offset: Int, other: ByteArray, otherOffset: Int, byteCount: Int): Boolean {
        return offset >= 0 && offset <= data.size - byteCount &&
            otherOffset >= 0 && otherOffset <= other.size - byteCount &&
            arrayRangeEquals(offset, otherOffset, byteCount, data, other)
    }

    /** Returns true if this starts with the first [byteCount] bytes of [prefix]. */
    open fun startsWith(prefix: ByteString, byteCount: Int): Boolean =
        prefix.rangeEquals(0, data, 0, byteCount)

    /** Returns this with A-Z turned into a-z; other bytes are kept. */
    open fun toAsciiLowercase(): ByteString {
        if (data.none { it.toInt().toChar() in 'A'..'Z' }) return this
        return ByteString(ByteArray(data.size) {
            val byte = data[it]
            if (byte.toInt().toChar() in 'A'..'Z') (byte + ('a' - 'A')).toByte() else byte
        })
    }

    override fun equals(other: Any?): Boolean {
        return other === this ||
            other is ByteString && other.size() == data.size && other.rangeEquals(0, data, 0, data.size)
    }

    override fun hashCode(): Int {
        var result = hashCode
        if (result != 0) return result
        result = data.contentHashCode()
        hashCode = result
        return result
    }

    /** Appends the first [byteCount] bytes to [buffer], sharing [data] instead of copying it. */
    open fun writeTo(buffer: Buffer, byteCount: Int) {
        if (byteCount == 0) return
        // Marking it shared stops SegmentPool.recycle from pooling the array.
        val part = Segment(data, 0, byteCount, true)
        val head = buffer.head
        if (head == null) {
            part.prev = part
            part.next = part
            buffer.head = part
        } else {
            head.prev!!.push(part)
        }
        buffer.size += byteCount.toLong()
    }

    /** Returns a copy of the bytes. */
    open fun toByteArray(): ByteArray = data.copyOf()

    /** Returns the bytes without copying them; callers must not change them. */
    open fun internalArray(): ByteArray = data

    override fun toString(): String {
        if (data.isEmpty()) return "[size=0]"
        val hex = ByteArray(data.size * 2)
        for (i in data.indices) {
            val value = data[i].toInt() and 0xff
            hex[i * 2] = HEX_DIGITS[value shr 4]
            hex[i * 2 + 1] = HEX_DIGITS[value and 0xf]
        }
        return "[hex=${String(hex, Charsets.US_ASCII)}]"
    }

    companion object {
        @JvmField
        val EMPTY = ByteString(ByteArray(0))
    }
}
