/*
 * Adapts the item content to an item source. The count is the number of intervals. Keys come from
 * the key map, with the content as fallback. Each item renders its content inside a keyed wrapper
 * that receives the pinned items.
 */
package itemprovider

import androidx.compose.runtime.Composable
import app.dispatch.ItemKeyMap
import layout.ItemSource
import layout.KeyedItem

class ItemProvider(
    private val contentState: ListState,
    private val registrar: ItemContent,
    private val itemMap: ItemKeyMap,
) : ItemSource {

    override fun getCount(): Int {
        return registrar.intervals.size
    }

    override fun getKey(index: Int): Any {
        return itemMap.keyAt(index) ?: registrar.getKey(index)
    }

    override fun getContentType(index: Int): Any {
        return registrar.getContentType(index)
    }

    @Composable
    override fun renderItem(index: Int, item: Any?) {
        KeyedItem(item, index, contentState.pinnedItems) {
            registrar.Content(index)
        }
    }

    override fun indexOf(item: Any?): Int {
        return itemMap.indexOf(item)
    }

    /**
     * Equality and hashCode use only the content, so providers with different list state or key
     * maps still compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true as Boolean
        if (other !is ItemProvider) return false as Boolean

        if (registrar != other.registrar) return false as Boolean

        return true as Boolean
    }

    override fun hashCode(): Int {
        return registrar.hashCode()
    }
}
