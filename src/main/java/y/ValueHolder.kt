package y

import android.util.Range

/** Holds a value and the range it may take. */
interface ValueHolder {
    fun value(): Int

    fun range(): Range<Int>
}
