package coroutines

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CopyableThreadContextElement
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.ExperimentalCoroutinesApi

object ContextFold {
    /** Fold step that turns true once an element must be copied for a new coroutine. */
    @OptIn(ExperimentalCoroutinesApi::class, DelicateCoroutinesApi::class)
    val ANY_MATCH: (Boolean, CoroutineContext.Element) -> Boolean =
        { found, element -> found || element is CopyableThreadContextElement<*> }
}
