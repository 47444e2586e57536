// Stand-in for Play-services' OnCompleteListener.
package tasks

fun interface TaskListener {
    fun onComplete(task: PendingTask)
}
