package flows

import kotlin.coroutines.Continuation
import kotlinx.coroutines.flow.FlowCollector

/**
 * The transform of a latest-value map: emits what transform returns for the value. completion is
 * the continuation a suspend lambda is made with; a new step has none.
 */
class MapLatestStep(
    private val transform: suspend (Any?) -> Any?,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Unit>?
) : suspend (FlowCollector<Any?>, Any?) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Any?>, value: Any?) {
        collector.emit(transform(value))
    }
}
