package flows

import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.DEFAULT_CONCURRENCY

object MergeSupport {
    /** How many flows a merge collects at once by default. */
    @OptIn(FlowPreview::class)
    val concurrency: Int = DEFAULT_CONCURRENCY
}
