package a0

/** The tags attached to a capture result. */
class ResultTags {
    companion object {
        /** No tags. */
        @JvmField
        val EMPTY = ResultTags()
    }
}
