/*
 * Holds a persistent list of up to 32 elements in one array: each update copies the array into a
 * new leaf and leaves this one unchanged, so instances can be shared. Growing past 32 elements
 * hands the full array to ImmutableListTrie as its first block with a fresh tail, and bulk adds
 * that overflow go through a builder seeded with this array. Removing the last element or
 * filtering everything out returns the shared EMPTY leaf.
 */
package app.collections.immutable

import bounds.IndexChecks
import kotlin.collections.copyInto
import kotlin.collections.copyOf

/**
 * Implementation of immutable list with single tree node (trie).
 */
class ImmutableListLeaf<out E>(
    val elements: Array<Any?>
) : ImmutableListBase<E>() {

    override val size: Int
        get() = elements.size

    override fun get(index: Int): E {
        IndexChecks.checkElementIndex(index, size)

        @Suppress("UNCHECKED_CAST")
        return elements[index] as E
    }

    override fun indexOf(element: @UnsafeVariance E): Int = elements.indexOf(element)

    override fun lastIndexOf(element: @UnsafeVariance E): Int = elements.lastIndexOf(element)

    override fun listIterator(index: Int): ListIterator<E> {
        IndexChecks.checkPositionIndex(index, size)

        @Suppress("UNCHECKED_CAST")
        return ImmutableListIterator(elements as Array<E>, index, size)
    }

    override fun builder(): ImmutableListBuilder<E> {
        @Suppress("UNCHECKED_CAST")
        return ImmutableListBuilder(this, null, elements as Array<E>, 0)
    }

    override fun add(element: @UnsafeVariance E): ImmutableList<E> {
        // a leaf holds at most 32 elements; a full leaf becomes the root of a trie
        if (size < 32) {
            return ImmutableListLeaf(elements.copyOf(size + 1).also {
                it[size] = element
            })
        }
        // The full array is reused untouched and the new element opens a 32-slot tail, so the trie
        // starts with size 33.
        return ImmutableListTrie(elements, arrayOfNulls<Any?>(32).also { it[0] = element }, size + 1, 0)
    }

    override fun add(index: Int, element: @UnsafeVariance E): ImmutableList<E> {
        IndexChecks.checkPositionIndex(index, size)
        if (index == size) {
            return add(element)
        }
        if (size < 32) {
            return ImmutableListLeaf(arrayOfNulls<Any?>(size + 1).also {
                elements.copyInto(it, endIndex = index)
                elements.copyInto(it, index + 1, index, size)
                it[index] = element
            })
        }
        // Inserting into a full leaf shifts the slots after index right by one within a same-size
        // copy, so the old last element moves to slot 0 of the new tail; for example, index 5 puts
        // old slots 5 to 30 into 6 to 31 and old slot 31 into the tail.
        return ImmutableListTrie(elements.copyOf().also { elements.copyInto(it, index + 1, index, size - 1) }.also { it[index] = element }, arrayOfNulls<Any?>(32).also { it[0] = elements[31] }, size + 1, 0)
    }

    override fun set(index: Int, element: @UnsafeVariance E): ImmutableList<E> {
        IndexChecks.checkElementIndex(index, size)

        return ImmutableListLeaf(elements.copyOf().also {
            it[index] = element
        })
    }

    override fun removeAt(index: Int): ImmutableList<E> {
        IndexChecks.checkElementIndex(index, size)

        // Removing the only element returns the shared empty leaf rather than a new zero-length
        // copy.
        if (size == 1) return EMPTY
        return ImmutableListLeaf(elements.copyOf(size - 1).also {
            elements.copyInto(it, index, index + 1, size)
        })
    }

    override fun addAll(elements: Collection<@UnsafeVariance E>): ImmutableList<E> {
        if (size + elements.size <= 32) {
            return ImmutableListLeaf(this.elements.copyOf(size + elements.size).also {
                var i = size
                for (element in elements) {
                    it[i++] = element
                }
            })
        }
        return this.builder().apply { addAll(elements) }.build()
    }

    /**
     * Returns this list without the elements for which [predicate] is true.
     */
    @Suppress("UNCHECKED_CAST")
    override fun filter(predicate: (@UnsafeVariance E) -> Boolean): ImmutableList<E> {
        // result aliases the original array until the first element to remove is found, and
        // writePos starts at size so that an unchanged count means nothing matched; for [a, b, c]
        // with only b matching, the copy starts with writePos 1, c is written there, and the leaf
        // [a, c] results.
        var result: Array<Any?> = this.elements
        var writePos = this.elements.size
        var isCopied = false

        for (index in this.elements.indices) {
            val value = this.elements[index]

            if (predicate(value as E)) {
                if (!isCopied) {
                    result = this.elements.copyOf()
                    writePos = index
                    isCopied = true
                }
            } else {
                if (isCopied) {
                    result[writePos++] = value
                }
            }
        }

        if (writePos == this.elements.size) {
            return this
        }

        if (writePos == 0) {
            return EMPTY
        }

        return ImmutableListLeaf(result.copyOfRange(0, writePos))
    }

    companion object {
        @JvmField
        val EMPTY = ImmutableListLeaf<Nothing>(emptyArray())
    }
}
