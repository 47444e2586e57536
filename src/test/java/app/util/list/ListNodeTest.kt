/*
 * Checks how ListNode unlinks removed nodes: a run of removed middle nodes is skipped in one step,
 * but a removed last node stays linked.
 */
package app.util.list

import app.concurrent.ListHead
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class ListNodeTest {
    private class Node(prev: Node?) : ListHead(prev) {
        var removed = false
        override fun isRemoved() = removed
    }

    @Test
    fun removingMiddleNodesLinksTheirNeighboursButNeverTheLast() {
        val a = Node(null)
        val b = Node(a)
        val c = Node(b)
        val d = Node(c)
        // The next links are set by hand through the updater.
        for ((node, next) in listOf(a to b, b to c, c to d)) ListNode.nextUpdater.set(node, next)

        b.removed = true
        c.removed = true
        b.remove()
        assertSame(d, a.next)
        assertSame(a, ListNode.prevUpdater.get(d))

        d.removed = true
        d.remove()
        assertSame(d, a.next)
        // Pointing d's next at the sentinel makes next read as null.
        ListNode.nextUpdater.set(d, ListSentinel.sentinel)
        assertNull(d.next)
        assertEquals(1, ServiceProviders.providers.size)
    }
}
