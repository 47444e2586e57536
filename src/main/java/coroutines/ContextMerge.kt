package coroutines

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CopyableThreadContextElement
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.ExperimentalCoroutinesApi

@OptIn(ExperimentalCoroutinesApi::class, DelicateCoroutinesApi::class)
object ContextMerge {
    /**
     * originalContext plus appendContext. Copyable thread context elements are merged when both
     * have one, and copied for a new coroutine (isNewCoroutine) so that it shares none of them.
     */
    fun combine(originalContext: CoroutineContext, appendContext: CoroutineContext, isNewCoroutine: Boolean): CoroutineContext {
        val copyableLeft = originalContext.fold(false, ContextFold.ANY_MATCH)
        val copyableRight = appendContext.fold(false, ContextFold.ANY_MATCH)
        if (!copyableLeft && !copyableRight) return originalContext + appendContext
        var leftover = appendContext
        val folded = originalContext.fold<CoroutineContext>(EmptyCoroutineContext) { result, element ->
            if (element !is CopyableThreadContextElement<*>) return@fold result + element
            val overwriting = leftover[element.key]
                ?: return@fold result + if (isNewCoroutine) element.copyForChild() else element
            leftover = leftover.minusKey(element.key)
            @Suppress("UNCHECKED_CAST")
            result + (element as CopyableThreadContextElement<Any?>).mergeForChild(overwriting)
        }
        if (copyableRight) {
            // Appended elements are copied too, or another coroutine could share them
            leftover = leftover.fold<CoroutineContext>(EmptyCoroutineContext) { result, element ->
                result + if (element is CopyableThreadContextElement<*>) element.copyForChild() else element
            }
        }
        return folded + leftover
    }
}
