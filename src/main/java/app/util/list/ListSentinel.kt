package app.util.list

object ListSentinel {
    /** Stored in the last node's _next to close the list after it; reads as no next node. */
    @JvmField
    val sentinel: Any = Any()
}
