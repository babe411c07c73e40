/*
 * Walks a trie of nested 32-slot arrays forwards and backwards, keeping in path the arrays from
 * the root down to the leaf that holds the current index. next and previous move the index by one
 * and refill only the levels whose index segment rolled over, while atLeafEnd marks the position
 * after the last element.
 */
package app.collections.immutable

import java.util.NoSuchElementException
import trie.TrieIndex

class TrieIterator<E> internal constructor(root: Array<*>, index: Int, size: Int, branchingFactor: Int) : TrieIteratorBase<E>(index, size) {
    private val depth: Int = branchingFactor
    private val path: Array<Any?> = arrayOfNulls<Any?>(branchingFactor).also { it[0] = root }
    private var atLeafEnd: Boolean

    // every trie level takes 5 bits of the index; 0x1f selects the slot inside a node
    @Suppress("UNCHECKED_CAST")
    fun current(): E = (path[depth - 1] as Array<E>)[index and 0x1f]

    init {
        val isCurrentSet = index == size
        atLeafEnd = isCurrentSet
        // At the end position the path is built for the last element, so previous can read it
        // without a refill.
        fillPath(index - (if (isCurrentSet) 1 else 0), 1)
    }

    @Suppress("UNCHECKED_CAST")
    fun fillPath(index: Int, fromDepth: Int) {
        var pathIndex = (depth - fromDepth) * 5
        for (i in fromDepth until depth) {
            path[i] = (path[i - 1] as Array<Any?>)[TrieIndex.indexSegment(index, pathIndex)]
            pathIndex -= 5
        }
    }

    /**
     * Counts how many low index segments equal level, starting at shift 0, and refills path only
     * below the first level that did not roll over.
     */
    fun moveToLevel(level: Int) {
        var i = 0
        while (TrieIndex.indexSegment(index, i) == level) {
            i += 5
        }
        if (i > 0) {
            val startLevel = depth - 1 - i / 5
            fillPath(index, startLevel + 1)
        }
    }

    override fun next(): E {
        if (!hasNext()) throw NoSuchElementException()
        val value = current()
        index++
        if (index == size) {
            atLeafEnd = true
            return value
        } else {
            moveToLevel(0)
        }
        return value
    }

    override fun previous(): E {
        if (!hasPrevious()) throw NoSuchElementException()
        index--
        if (atLeafEnd) {
            atLeafEnd = false
            return current()
        } else {
            moveToLevel(31)
        }
        return current()
    }
}
