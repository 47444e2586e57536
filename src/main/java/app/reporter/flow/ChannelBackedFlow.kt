package app.reporter.flow

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * A flow whose values are sent by collectTo, run in a producer coroutine, and emitted from the
 * producer's channel. capacity is a Channel capacity, or -3 when no channel is asked for;
 * onBufferOverflow is a BufferOverflow counted from 1 (1 SUSPEND, 2 DROP_OLDEST, 3 DROP_LATEST).
 */
abstract class ChannelBackedFlow(
    val context: CoroutineContext,
    val capacity: Int,
    val onBufferOverflow: Int
) : Flow<Any?> {

    abstract suspend fun collectTo(scope: ProducerScope<Any?>)

    override suspend fun collect(collector: FlowCollector<Any?>) = coroutineScope {
        ProduceFlowLambda(collector, this@ChannelBackedFlow).invoke(this)
    }
}
