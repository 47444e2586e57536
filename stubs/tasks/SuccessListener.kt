// Stand-in for Play-services' OnSuccessListener around a Kotlin callback: calls it with the
// result of a task that did not fail.
package tasks

class SuccessListener<T>(private val callback: (T) -> Unit) : TaskListener {
    @Suppress("UNCHECKED_CAST")
    override fun onComplete(task: PendingTask) {
        if (task.exception == null) callback(task.result as T)
    }
}
