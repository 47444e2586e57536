package app.concurrent

import app.util.list.ListNode

/** The node type that ListNode chains link: each node's prev is a ListHead. */
abstract class ListHead(prev: ListHead?) : ListNode(prev)
