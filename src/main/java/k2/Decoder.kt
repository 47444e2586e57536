package k2

/** Turns an input into its decoded form; reset drops any state kept between inputs. */
interface Decoder {
    fun apply(input: Any?): Any?

    fun reset()
}
