/*
 * A coroutine body that drives the channel-based flow stages, with its behaviour chosen by a kind
 * fixed in the private constructor. Kind 0 runs a latest-transform flow's transform for one value.
 * Kind 1 collects that flow's upstream through a collector that keeps the current value in a
 * shared ref. Kind 2 starts a producer coroutine that fills a channel from the flow, then emits
 * everything from that channel to the collector. Each public constructor sets its own kind, so
 * callers never pass the number themselves.
 */
package app.reporter.flow

import channels.ProducerJob
import coroutines.ContextMerge
import kotlin.coroutines.ContinuationInterceptor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

class ProduceFlowLambda private constructor(
    private val kind: Int,
    private val flow: ChannelBackedFlow,
    private val collector: FlowCollector<Any?>,
    private val value: Any?
) : suspend (CoroutineScope) -> Unit {

    constructor(collector: FlowCollector<Any?>, flow: ChannelBackedFlow) : this(2, flow, collector, null)

    constructor(flow: LatestTransformFlow, collector: FlowCollector<Any?>) : this(1, flow, collector, null)

    constructor(flow: LatestTransformFlow, collector: FlowCollector<Any?>, value: Any?) : this(0, flow, collector, value)

    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            0 -> (flow as LatestTransformFlow).transform.invoke(collector, value)
            1 -> {
                val latest = flow as LatestTransformFlow
                latest.source.collect(LatestValueCollector(kotlin.jvm.internal.Ref.ObjectRef<Any?>(), scope, latest, collector))
            }
            else -> {
                val context = flow.context
                val capacity = flow.capacity
                // A flow that asks for no channel of its own is produced with a buffered one
                val produceCapacity = if (capacity == FlowInternals.NO_CHANNEL) Channel.BUFFERED else capacity
                val block = FlowCollectLambda(flow, 0)
                // onBufferOverflow is a 1-based index into BufferOverflow's entries; for example,
                // 1 maps to entries[0], SUSPEND. A value of 0, or one past the last entry, throws.
                val channel = Channel<Any?>(produceCapacity, BufferOverflow.entries[flow.onBufferOverflow - 1])
                val combined = ContextMerge.combine(scope.coroutineContext, context, true)
                val defaultDispatcher = Dispatchers.Default
                val producerContext =
                    if (combined !== defaultDispatcher && combined[ContinuationInterceptor] == null) {
                        combined + defaultDispatcher
                    } else {
                        combined
                    }
                val producer = ProducerJob(producerContext, channel)
                producer.start(3, producer, block)
                // emitAll drains the producer's channel until it closes, so the collector receives
                // values in the order the block sent them.
                collector.emitAll(producer)
            }
        }
    }
}
