// Stand-in for Play-services' Task: completes once with a result or an exception, then runs its
// listeners.
package tasks

class PendingTask {
    val lock = Any()
    var completed = false
        private set
    var result: Any? = null
        private set
    var exception: Exception? = null
        private set
    val listeners = mutableListOf<ListenerEntry>()

    fun complete(result: Any?, exception: Exception?) {
        synchronized(lock) {
            completed = true
            this.result = result
            this.exception = exception
        }
        flushListeners()
    }

    fun flushListeners() {
        val ready = synchronized(lock) {
            if (!completed) return
            listeners.toList().also { listeners.clear() }
        }
        ready.forEach { it.dispatch(this) }
    }
}
