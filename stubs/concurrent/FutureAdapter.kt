// Stand-in for AndroidX's CallbackToFutureAdapter: a future that its resolver completes; the
// listeners run on their executors once it is done.
package concurrent

import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor

class FutureAdapter<V> {
    private val done = CountDownLatch(1)
    private var value: V? = null
    private val listeners = mutableListOf<Pair<Runnable, Executor>>()

    /**
     * Unlike AndroidX's completer, a second call here overwrites the value instead of being
     * ignored, and there is no exception or cancel path.
     */
    fun set(value: V) {
        val waiting = synchronized(this) {
            this.value = value
            done.countDown()
            listeners.toList().also { listeners.clear() }
        }
        waiting.forEach { (listener, executor) -> executor.execute(listener) }
    }

    fun addListener(listener: Runnable, executor: Executor) {
        synchronized(this) {
            if (done.count > 0) {
                listeners.add(listener to executor)
                return
            }
        }
        executor.execute(listener)
    }

    @Suppress("UNCHECKED_CAST")
    fun get(): V {
        done.await()
        return value as V
    }

    companion object {
        fun <V> create(resolver: (FutureAdapter<V>) -> Unit) = FutureAdapter<V>().also(resolver)
    }
}
