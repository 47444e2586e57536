package channels

import kotlinx.coroutines.channels.ProducerScope

/** The producer's side of a channel-backed flow: it sends the flow's values. */
typealias SendScope = ProducerScope<Any?>
