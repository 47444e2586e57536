// Stand-in for Play-services' CancellationTokenSource: its task completes when canceled (never,
// here); kind is not used.
package support

import tasks.PendingTask

class TokenSource(kind: Int) {
    val task = PendingTask()
}
