package io.bytes.buffer

/** How long work may take: a limit per operation and a deadline for all of it, in nanoseconds. */
open class Timeout {
    /** The longest wait for one operation; 0 means no limit. */
    var timeoutNanos: Long = 0L
        private set

    var hasDeadline: Boolean = false
        private set

    /** The System.nanoTime() by which all work must be done, while [hasDeadline] is set. */
    var deadlineNanoTime: Long = 0L
        private set

    open fun timeout(timeout: Long): Timeout {
        timeoutNanos = timeout
        return this
    }

    /** Sets the deadline [duration] nanoseconds from now. */
    open fun deadline(duration: Long): Timeout {
        hasDeadline = true
        deadlineNanoTime = System.nanoTime() + duration
        return this
    }

    open fun clearDeadline() {
        hasDeadline = false
    }
}
