package a0

/** The focus state of a capture. */
enum class FocusState {
    UNKNOWN
}
