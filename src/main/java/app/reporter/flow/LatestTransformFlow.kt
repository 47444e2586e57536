package app.reporter.flow

import coroutines.Scope
import flows.Collector
import flows.Source
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.coroutineScope

/**
 * Runs transform on each value of source; a new value cancels the transform still running for the
 * previous one.
 */
class LatestTransformFlow(
    val transform: suspend (Collector, Any?) -> Unit,
    source: Source,
    context: CoroutineContext,
    capacity: Int,
    onBufferOverflow: Int
) : ChannelFlowBase(source, context, capacity, onBufferOverflow) {

    override suspend fun flowCollect(collector: Collector) = coroutineScope {
        ProduceFlowLambda(this@LatestTransformFlow, collector).invoke(Scope(this))
    }
}
