package io.bytes.buffer

/** How long work may take: a limit per operation and a deadline for all of it, in nanoseconds. */
open class Timeout {
    /** The longest wait for one operation; 0 means no limit. */
    private var timeoutNanos = 0L

    /** The System.nanoTime() by which all work must be done, or null for no deadline. */
    private var deadlineNanoTime: Long? = null

    open fun timeout(timeout: Long): Timeout {
        timeoutNanos = timeout
        return this
    }

    /** Sets the deadline [duration] nanoseconds from now. */
    open fun deadline(duration: Long): Timeout {
        deadlineNanoTime = System.nanoTime() + duration
        return this
    }

    open fun clearDeadline() {
        deadlineNanoTime = null
    }
}
