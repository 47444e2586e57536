package flows

import kotlinx.coroutines.flow.FlowCollector

/** Receives the values of a flow. */
typealias Collector = FlowCollector<Any?>
