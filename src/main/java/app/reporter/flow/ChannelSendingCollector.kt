package app.reporter.flow

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

/** Sends each emitted value into the producer's channel. */
class ChannelSendingCollector(private val scope: ProducerScope<Any?>) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        scope.send(value)
    }
}
