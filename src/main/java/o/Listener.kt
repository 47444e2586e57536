package o

/** Told of each value, with its index. */
interface Listener {
    fun accept(index: Int, value: Any?)
}
