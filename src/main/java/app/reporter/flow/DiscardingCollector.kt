package app.reporter.flow

import flows.Collector

/** Drops every value; collecting into it only runs the flow. */
object DiscardingCollector : Collector {
    override suspend fun emit(value: Any?) {}
}
