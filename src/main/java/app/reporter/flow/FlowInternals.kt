package app.reporter.flow

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.ThreadContextElement
import kotlinx.coroutines.channels.Channel

object FlowInternals {
    /**
     * Runs block(value) in newContext without a dispatch; newContext must have the caller's
     * dispatcher. Its elementCount thread context elements are installed for the start and restored
     * after it; later resumptions go through the dispatcher, which installs them itself.
     */
    suspend fun withContextUndispatched(
        newContext: CoroutineContext,
        value: Any?,
        elementCount: Int,
        block: suspend (Any?) -> Unit
    ): Unit = suspendCoroutineUninterceptedOrReturn { continuation ->
        val installed = ArrayList<Pair<ThreadContextElement<Any?>, Any?>>(elementCount)
        if (elementCount > 0) {
            newContext.fold(Unit) { _, element ->
                @Suppress("UNCHECKED_CAST")
                if (element is ThreadContextElement<*>) {
                    element as ThreadContextElement<Any?>
                    installed.add(element to element.updateThreadContext(newContext))
                }
            }
        }
        try {
            block.startCoroutineUninterceptedOrReturn(value, object : Continuation<Unit> {
                override val context = newContext
                override fun resumeWith(result: Result<Unit>) = continuation.resumeWith(result)
            })
        } finally {
            for ((element, state) in installed.asReversed()) element.restoreThreadContext(newContext, state)
        }
    }

    /**
     * flow with another buffer after it: the flow's own context takes precedence over context (bit 1
     * of defaultsMask leaves context out), a non-suspending overflow replaces the flow's buffering,
     * else the two capacities add up. Returns flow itself when nothing changes.
     */
    fun fuse(
        flow: LatestTransformFlow,
        context: CoroutineContext?,
        capacity: Int,
        onBufferOverflow: Int,
        defaultsMask: Int
    ): LatestTransformFlow {
        val newContext = (if (defaultsMask and 1 != 0) EmptyCoroutineContext else context!!) + flow.context
        val newCapacity: Int
        val newOverflow: Int
        if (onBufferOverflow != SUSPEND) {
            newCapacity = capacity
            newOverflow = onBufferOverflow
        } else {
            newCapacity = when {
                flow.capacity == NO_CHANNEL -> capacity
                capacity == NO_CHANNEL -> flow.capacity
                flow.capacity == Channel.BUFFERED -> capacity
                capacity == Channel.BUFFERED -> flow.capacity
                // Capacities past Int.MAX_VALUE are unlimited
                else -> (flow.capacity + capacity).let { if (it >= 0) it else Channel.UNLIMITED }
            }
            newOverflow = flow.onBufferOverflow
        }
        if (newContext == flow.context && newCapacity == flow.capacity && newOverflow == flow.onBufferOverflow) {
            return flow
        }
        return LatestTransformFlow(flow.transform, flow.source, newContext, newCapacity, newOverflow)
    }

    // BufferOverflow.SUSPEND counted from 1, and the capacity of a flow that asks for no channel
    const val SUSPEND = 1
    const val NO_CHANNEL = -3
}
