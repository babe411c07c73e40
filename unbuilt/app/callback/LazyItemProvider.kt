/*
 * Answers a count, a key per index and an int per item, and composes item content per index. Keys
 * come from itemsSource with a fallback, and d either emits content through y0.D_2.d or skips,
 * then registers an ItemContentUpdate on what composer.s() returns when that is non-null. Equality
 * and hash depend only on items.
 */
package app.callback

class LazyItemProvider(val state: ItemListState, val items: ItemProviderContent, val itemsSource: A4.x_2) : y0.G_2 {

    override fun a(): Int {
        return items.intervals().e
    }

    override fun b(index: Int): Any {
        // A null key from itemsSource falls back to items.defaultKeyAt.
        return itemsSource.t(index) ?: items.defaultKeyAt(index)
    }

    override fun d(index: Int, key: Any, composer: U0.n_2, changed: Int) {
        (composer as U0.s).a0(-1201380429)
        val temp = composer.d(index)
        val temps1 = composer.h(key)
        val temps2 = composer.f(this)
        // Bit flags recording which arguments changed since the last composition
        val shift = (if (temp) 4 else 2).or(changed).or(if (temps1) 32 else 16).or(if (temps2) 256 else 128)
        if (composer.P(shift.and(1), shift.and(0x93) != 146)) {
            y0.D_2.d(
                key,
                index,
                state.trackedItems,
                c1.e_2.d(1142237095, ItemContentLambda(this, index, 0), composer),
                composer,
                (shift shr 3).and(0xe).or(0xc00).or((shift shl 3).and(0x70))
            )
        } else composer.S()
        val w0 = composer.s()
        if (w0 != null) {
            w0.d = ItemContentUpdate(this, index, key, changed, 0)
        }
    }

    override fun e(item: Any): Int {
        return itemsSource.s(item)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LazyItemProvider) return false
        return items == other.items
    }

    override fun hashCode(): Int {
        return items.hashCode()
    }
}
