package coroutines

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

object DispatcherHolder {
    val DEFAULT: CoroutineDispatcher = Dispatchers.Default
}
