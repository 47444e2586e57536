package app.reporter.flow

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * Collects the source of flow: each value first cancels the transform still running for the
 * previous value (held in previous) and waits for it to end, then starts the transform of the new
 * value in scope.
 */
class LatestValueCollector(
    private val previous: Ref.ObjectRef<Any?>,
    private val scope: CoroutineScope,
    private val flow: LatestTransformFlow,
    private val collector: FlowCollector<Any?>
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        (previous.element as Job?)?.cancelAndJoin()
        // Started undispatched: the transform runs at once, up to its first suspension.
        previous.element = scope.launch(start = CoroutineStart.UNDISPATCHED) {
            ProduceFlowLambda(flow, collector, value).invoke(this)
        }
    }
}
