package app.reporter.flow

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Runs transform on each value of source; a new value cancels the transform still running for the
 * previous one.
 */
class LatestTransformFlow(
    val transform: suspend (FlowCollector<Any?>, Any?) -> Unit,
    source: Flow<Any?>,
    context: CoroutineContext,
    capacity: Int,
    onBufferOverflow: Int
) : ChannelFlowBase(source, context, capacity, onBufferOverflow) {

    override suspend fun flowCollect(collector: FlowCollector<Any?>) = coroutineScope {
        ProduceFlowLambda(this@LatestTransformFlow, collector).invoke(this)
    }
}
