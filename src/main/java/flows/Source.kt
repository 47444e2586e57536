package flows

import kotlinx.coroutines.flow.Flow

/** The upstream flow that an operator collects. */
typealias Source = Flow<Any?>
