package app.reporter.flow

import kotlinx.coroutines.flow.FlowCollector

/** Drops every value; collecting into it only runs the flow. */
object DiscardingCollector : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {}
}
