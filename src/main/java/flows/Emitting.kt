package flows

import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.emitAll

object Emitting {
    /** Emits every element of channel into collector; with consume the channel is cancelled afterwards. */
    suspend fun emitAll(collector: Collector, channel: ReceiveChannel<Any?>, consume: Boolean) {
        if (consume) {
            collector.emitAll(channel)
        } else {
            for (element in channel) collector.emit(element)
        }
    }
}
