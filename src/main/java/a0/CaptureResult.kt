package a0

/** The result of one capture: its tags, time and the state of focus, white balance and exposure. */
interface CaptureResult {
    fun tags(): ResultTags

    fun timestamp(): Long

    fun focusState(): FocusState

    fun whiteBalanceState(): WhiteBalanceState

    fun exposureState(): ExposureState
}
