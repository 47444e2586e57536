package io.bytes.util

import io.bytes.buffer.Buffer
import io.bytes.buffer.Options
import io.bytes.buffer.Segment

val HEX_DIGITS =
    "0123456789abcdef".toByteArray()

/**
 * Reads the line that ends at [newline] and drops its line terminator.
 */
fun Buffer.readUtf8Line(newline: Long): String =
    when {
        // newline is the index of '\n'. The newline > 0 check keeps index -1 from being read. For
        // "ab\r\n", newline is 3, so 2 bytes are read and 2 are skipped.
        newline > 0 && getByte(newline - 1) == '\r'.code.toByte() -> {
            // Read everything until '\r\n', then skip the '\r\n'.
            val result = readString(newline - 1, Charsets.UTF_8)
            skip(2L)
            result
        }
        else -> {
            // Read everything until '\n', which is the last byte.
            val result = readString(newline, Charsets.UTF_8)
            skip(1L)
            result
        }
    }


/**
 * Returns the matched option index, or -1 for no match. Returns -2 when selectTruncated is set and
 * the input ran out before the trie decided.
 */
fun selectPrefix(buffer: Buffer, options: Options, selectTruncated: Boolean): Int {
    var scanOrSelect = 0

    if (buffer.head == null) {
        return when {
            selectTruncated -> -2
            else -> -1
        }
    }
    // Clone the head segment into local variables. This lets us mutate its pos without affecting
    // the underlying buffer.
    val head: Segment = buffer.head!!
    var segment: Segment? = head
    var segmentBytes = head.data
    var segmentPos = head.pos
    var segmentLimit = head.limit

    var result = -1

    // Each trie node starts with a scan/select count followed by the prefix index it completes.
    trieloop@ while (true) {
        // A negative count means a scan of that many literal bytes; a positive count means a
        // select among that many choices. A second value of -1 means the node completes no option.
        val scanByteCount = options.trie[scanOrSelect++]
        val selectChoiceCount = options.trie[scanOrSelect++]

        if (selectChoiceCount != -1) {
            // This is the last completed option, returned if later bytes fail to match.
            result = selectChoiceCount
        }

        if (segment == null) {
            break@trieloop
        }

        var nextStep = 0
        when {
            scanByteCount < 0 -> { // Scan: every following byte of the node must match.
                // With count -3 at position 10, the literals occupy 10..12 and the next step is
                // read at 13.
                val scanLimit = scanOrSelect - scanByteCount
                while (true) {
                    // Masked to 0..255 because the trie stores unsigned byte values.
                    val byte = segmentBytes[segmentPos++].toInt() and 0xff
                    if (byte != options.trie[scanOrSelect++]) return result

                    val scanComplete = scanOrSelect == scanLimit

                    // If we've reached the end of this segment, advance to the next!
                    if (segmentPos == segmentLimit) {
                        segment = segment!!.next!!
                        segmentPos = segment.pos
                        segmentBytes = segment.data
                        segmentLimit = segment.limit
                        // Returning to the head of the circular list means the buffer is
                        // exhausted.
                        if (segment === head) {
                            if (!scanComplete) break@trieloop
                            segment = null
                        }
                    }

                    if (scanComplete) {
                        nextStep = options.trie[scanOrSelect]
                        break
                    }
                }
            }

            else -> { // Select: one of the following bytes of the node must match.
                val byte = segmentBytes[segmentPos++].toInt() and 0xff
                // The choice bytes come first, and each choice's next step sits scanByteCount
                // entries after it.
                val selectLimit = scanOrSelect + scanByteCount
                while (true) {
                    if (scanOrSelect == selectLimit) return result

                    if (byte == options.trie[scanOrSelect]) {
                        nextStep = options.trie[scanOrSelect + scanByteCount]

                        if (segmentPos == segmentLimit) {
                            segment = segment!!.next!!
                            segmentPos = segment.pos
                            segmentBytes = segment.data
                            segmentLimit = segment.limit
                            if (segment === head) {
                                segment = null
                            }
                        }
                        break
                    }
                    scanOrSelect++
                }
            }
        }

        // A non-negative step is a final option index; a negative one is the negated trie position
        // of the next node.
        if (nextStep >= 0) {
            return nextStep
        }
        scanOrSelect = -nextStep
    }

    return if (selectTruncated) -2 else result
}
