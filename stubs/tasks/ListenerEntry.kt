// Stand-in for Play-services' queued task listener: runs the listener on its executor, then
// completes the continuation task if there is one.
package tasks

import java.util.concurrent.Executor

class ListenerEntry(
    private val executor: Executor,
    private val listener: TaskListener,
    private val continuation: PendingTask? = null
) {
    fun dispatch(task: PendingTask) {
        executor.execute {
            listener.onComplete(task)
            continuation?.complete(null, null)
        }
    }
}
