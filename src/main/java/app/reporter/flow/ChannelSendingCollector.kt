package app.reporter.flow

import channels.SendScope
import flows.Collector

/** Sends each emitted value into the producer's channel. */
class ChannelSendingCollector(private val scope: SendScope) : Collector {
    override suspend fun emit(value: Any?) {
        scope.send(value)
    }
}
