package coroutines

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope

/** A coroutine scope that a flow step runs in; context is the scope's coroutine context. */
class Scope(scope: CoroutineScope) : CoroutineScope by scope {
    val context: CoroutineContext
        get() = coroutineContext
}
