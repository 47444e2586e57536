package app.reporter.flow

import flows.Collector
import kotlin.coroutines.CoroutineContext
import threading.ThreadContextSupport

/**
 * Emits into collector in emitContext, the collector's own context, without a dispatch, while the
 * flow itself runs in another context with the same dispatcher.
 */
class UndispatchedCollector(collector: Collector, private val emitContext: CoroutineContext) : Collector {
    private val elementCount = ThreadContextSupport.elementCount(emitContext)
    private val emitToCollector = FlowCollectLambda(collector, 2)

    override suspend fun emit(value: Any?) =
        FlowInternals.withContextUndispatched(emitContext, value, elementCount, emitToCollector)
}
