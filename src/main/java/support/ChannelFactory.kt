package support

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel

object ChannelFactory {
    /**
     * A channel of capacity; onBufferOverflow is a BufferOverflow counted from 1. Bit 4 of
     * defaultsMask leaves the undelivered-element handler out, the only form made here.
     */
    fun create(capacity: Int, onBufferOverflow: Int, @Suppress("UNUSED_PARAMETER") defaultsMask: Int): Channel<Any?> =
        Channel(capacity, BufferOverflow.entries[onBufferOverflow - 1])
}
