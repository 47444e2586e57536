/*
 * Wraps an upstream flow as a stage that can either feed a channel or be collected directly. When
 * a channel is used, collectTo pushes every upstream value into the producer scope through a
 * sending collector. When no channel is requested, collect tries to run the subclass's flowCollect
 * inside the caller's coroutine, and changes context without a dispatch if the dispatcher stays
 * the same. Both paths end in flowCollect.
 */
package app.reporter.flow

import coroutines.ContextFold
import coroutines.ContextMerge
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import threading.ThreadContextSupport

abstract class ChannelFlowBase(
    val source: Flow<Any?>,
    context: CoroutineContext,
    capacity: Int,
    onBufferOverflow: Int
) : ChannelBackedFlow(context, capacity, onBufferOverflow) {

    final override suspend fun collectTo(scope: ProducerScope<Any?>) {
        flowCollect(ChannelSendingCollector(scope))
    }

    final override suspend fun collect(collector: FlowCollector<Any?>) {
        // No buffer requested, so try to collect without a separate producer
        if (capacity == FlowInternals.NO_CHANNEL) {
            val collectContext = coroutineContext
            val flowContext = context
            // If no element of the flow's context matches ContextFold.ANY_MATCH, the flow's
            // context is simply laid over the caller's; otherwise ContextMerge.combine builds the
            // merged context.
            val newContext = if (!flowContext.fold(false, ContextFold.ANY_MATCH)) {
                collectContext + flowContext
            } else {
                ContextMerge.combine(collectContext, flowContext, false)
            }
            // The merged context is the caller's own, so nothing needs switching and flowCollect
            // runs in place.
            if (newContext == collectContext) {
                flowCollect(collector)
                return
            }
            // Only non-dispatcher elements differ, so the block can run under the new context
            // without being rescheduled. Channel-sending and discarding collectors are passed as
            // they are; any other collector is wrapped with the caller's context.
            if (newContext[ContinuationInterceptor] == collectContext[ContinuationInterceptor]) {
                val wrapped = if (collector is ChannelSendingCollector || collector is DiscardingCollector) {
                    collector
                } else {
                    UndispatchedCollector(collector, coroutineContext)
                }
                FlowInternals.withContextUndispatched(
                    newContext,
                    wrapped,
                    ThreadContextSupport.elementCount(newContext),
                    FlowCollectLambda(this, 1)
                )
                return
            }
        }
        // A requested buffer or a different dispatcher falls back to the channel-based collection
        // of the parent.
        super.collect(collector)
    }

    final override fun toString() = "$source -> ${super.toString()}"

    abstract suspend fun flowCollect(collector: FlowCollector<Any?>)
}
