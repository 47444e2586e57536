package io.bytes.buffer

/** A timeout that never expires; every setting is ignored. */
class NoOpTimeout : Timeout() {
    /**
     * Returns itself unchanged so that chained calls still work.
     */
    override fun timeout(timeout: Long): Timeout = this

    override fun deadline(duration: Long): Timeout = this

    override fun clearDeadline() {}
}
