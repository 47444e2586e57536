// Stand-in for Play-services' continuation that moves a task's outcome into another task source.
package location

import tasks.PendingTask
import tasks.TaskListener
import tasks.TaskSource

class ResultForwarder(private val target: TaskSource) : TaskListener {
    override fun onComplete(task: PendingTask) {
        target.task.complete(task.result, task.exception)
    }
}
