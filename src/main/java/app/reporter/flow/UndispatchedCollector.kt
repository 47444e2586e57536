package app.reporter.flow

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.FlowCollector
import threading.ThreadContextSupport

/**
 * Emits into collector in emitContext, the collector's own context, without a dispatch, while the
 * flow itself runs in another context with the same dispatcher.
 */
class UndispatchedCollector(collector: FlowCollector<Any?>, private val emitContext: CoroutineContext) : FlowCollector<Any?> {
    private val elementCount = ThreadContextSupport.elementCount(emitContext)
    private val emitToCollector = FlowCollectLambda(collector, 2)

    override suspend fun emit(value: Any?) =
        FlowInternals.withContextUndispatched(emitContext, value, elementCount, emitToCollector)
}
