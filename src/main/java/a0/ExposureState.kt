package a0

/** The exposure state of a capture. */
enum class ExposureState {
    UNKNOWN
}
