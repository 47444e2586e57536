package io.bytes.buffer

/**
 * Byte strings to pick from, as the [trie] that selectPrefix walks. Each node is a count and the
 * option index the node completes (-1 for none). A count of -n is a scan: n bytes that must all
 * follow, then one next step. A count of n is a select: n choice bytes, then each choice's next step.
 * A next step of 0 or more is the option found; a negative one is the negated position of the next node.
 */
class Options(val trie: IntArray)
