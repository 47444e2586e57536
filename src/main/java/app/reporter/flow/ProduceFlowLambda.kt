package app.reporter.flow

import channels.ProducerJob
import coroutines.ContextMerge
import coroutines.DispatcherHolder
import coroutines.Scope
import flows.Collector
import flows.Emitting
import kotlin.coroutines.ContinuationInterceptor
import support.ChannelFactory

/**
 * Kind 0 runs the transform on one value, kind 1 collects the source into a latest-value
 * collector, and kind 2 runs the flow through a producer channel.
 */
class ProduceFlowLambda private constructor(
    private val kind: Int,
    private val flow: ChannelBackedFlow,
    private val collector: Collector,
    private val value: Any?
) : suspend (Scope) -> Unit {

    constructor(collector: Collector, flow: ChannelBackedFlow) : this(2, flow, collector, null)

    constructor(flow: LatestTransformFlow, collector: Collector) : this(1, flow, collector, null)

    constructor(flow: LatestTransformFlow, collector: Collector, value: Any?) : this(0, flow, collector, value)

    override suspend fun invoke(scope: Scope) {
        when (kind) {
            0 -> (flow as LatestTransformFlow).transform.invoke(collector, value)
            1 -> {
                val latest = flow as LatestTransformFlow
                latest.source.collect(LatestValueCollector(kotlin.jvm.internal.Ref.ObjectRef<Any?>(), scope, latest, collector))
            }
            else -> {
                val context = flow.context
                val capacity = flow.capacity
                // -3 (unset) is produced with -2
                val produceCapacity = if (capacity == -3) -2 else capacity
                val block = FlowCollectLambda(flow, 0)
                val channel = ChannelFactory.create(produceCapacity, flow.onBufferOverflow, 4)
                val combined = ContextMerge.combine(scope.context, context, true)
                val defaultDispatcher = DispatcherHolder.DEFAULT
                // A producer with no interceptor in its context would have no dispatcher, so the
                // default dispatcher is added unless the combined context already is that
                // dispatcher.
                val producerContext =
                    if (combined !== defaultDispatcher && combined[ContinuationInterceptor] == null) {
                        combined + defaultDispatcher
                    } else {
                        combined
                    }
                val producer = ProducerJob(producerContext, channel)
                // The producer is started first; its channel is then emitted into the collector.
                producer.start(3, producer, block)
                Emitting.emitAll(collector, producer, true)
            }
        }
    }
}
