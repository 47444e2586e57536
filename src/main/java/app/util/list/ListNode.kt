package app.util.list

import app.concurrent.ListHead
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

/**
 * Doubly linked node. A _next holding ListSentinel.sentinel reads as null, which marks the last
 * node, and the last node is never unlinked.
 */
abstract class ListNode(prev: ListHead?) {
    @Volatile
    private var _next: Any? = null

    @Volatile // null | Node
    private var _prev: Any?
    val next: ListNode?
        get() {
            val next = _next
            return if (next === ListSentinel.sentinel) null else next as ListNode?
        }

    fun clearPrev() {
        // Dropping prev lets earlier nodes be collected. lazySet orders the write but does not
        // make it visible at once.
        prevUpdater.lazySet(this, null)
    }

    abstract fun isRemoved(): Boolean

    fun remove() {
        // The last node is never removed
        if (next == null) return
        while (true) {
            // Find the closest alive node to the left
            var prev = prevUpdater[this] as ListNode?
            // Skip removed nodes
            while (prev != null && prev.isRemoved()) prev = prevUpdater[prev] as ListNode?
            // Find the closest alive node to the right, stopping at the last one
            var next = this.next!!
            // Stop at the last node even if it is removed, since it must stay linked.
            while (next.isRemoved()) {
                next = next.next ?: break
            }
            // Unlink from prev, a null prev stays null
            while (true) {
                // Retry until the CAS succeeds. A null prev means next is already cut off on the
                // left and must stay null.
                val curPrev = prevUpdater[next]
                val prevReplacement = if (curPrev == null) null else prev
                if (prevUpdater.compareAndSet(next, curPrev, prevReplacement)) break
            }
            // Link prev to next
            if (prev != null) nextUpdater[prev] = next
            // Now can try remove again if any of them is effectively removed
            if (next.isRemoved() && next.next != null || prev != null && prev.isRemoved()) continue
            return
        }
    }

    companion object {
        @JvmField
        val nextUpdater =
            AtomicReferenceFieldUpdater.newUpdater(
                ListNode::class.java,
                Any::class.java, "_next"
            )
        @JvmField
        val prevUpdater =
            AtomicReferenceFieldUpdater.newUpdater(
                ListNode::class.java,
                Any::class.java, "_prev"
            )
    }

    init {
        _prev = prev
    }
}
