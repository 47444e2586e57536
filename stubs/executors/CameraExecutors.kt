// Stand-in for CameraX's CameraXExecutors: the direct executor runs a task on the calling thread.
package executors

import java.util.concurrent.Executor

object CameraExecutors {
    fun direct() = Executor { it.run() }
}
