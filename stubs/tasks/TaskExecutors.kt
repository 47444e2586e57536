// Stand-in for Play-services' TaskExecutors: MAIN_THREAD posts to the main looper.
package tasks

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

object TaskExecutors {
    val main = Executor { Handler(Looper.getMainLooper()).post(it) }
}
