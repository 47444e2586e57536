// Stand-in for Play-services' TaskCompletionSource; the token is never canceled here, so it is
// not used.
package tasks

import support.TokenSource

class TaskSource(token: TokenSource? = null) {
    val task = PendingTask()
}
