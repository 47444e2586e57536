package a0

/** The white balance state of a capture. */
enum class WhiteBalanceState {
    UNKNOWN
}
