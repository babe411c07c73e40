/*
 * Wraps a paging flow in a PagingPresenter and exposes the presenter's snapshot and load state as
 * two k0_2 values built by U0.b_2.u. When the flow is an e9.d0, the first element of its a()
 * becomes the presenter's starting data. CollectJob and CollectLoader pass new data to the
 * presenter, and collectFlow passes load-state changes. getItem, refresh and retry send UI
 * requests back to the presenter.
 */
package app.paging

import A4.N_2
import A4.T_2
import A4.V0_2
import A4.l_2
import A4.s
import F1.d0
import U0.k0_2
import android.os.Build
import android.util.Log
import e9.u0_2
import kotlin.coroutines.CoroutineContext

class PagingHolder(@JvmField val flow: e9.g_2) {
    @JvmField
    val context: CoroutineContext = d0.K.getValue() as CoroutineContext

    @JvmField
    val mediator: PagingPresenter
    @JvmField
    val items: k0_2
    @JvmField
    val loadState: k0_2

    init {
        val firstItem = if (flow is e9.d0) {
            flow.a().firstOrNull() as V0_2?
        } else {
            null
        }

        mediator = PagingPresenter(this, context, firstItem)
        items = U0.b_2.u(mediator.snapshot())
        // The presenter's current state is used when it is non-null; otherwise a state is built
        // from the a, b and c fields of PagingDefaults.states plus the defaults themselves.
        val initialState = (mediator.loadStateFlow.d as u0_2).getValue() as s?
        loadState = U0.b_2.u(
            initialState ?: run {
                val defaults: T_2 = PagingDefaults.states
                s(defaults.a, defaults.b, defaults.c, defaults, null)
            }
        )
    }

    suspend fun collectFlow() {
        mediator.loadStateFlow.collect(
            l_2(A4.f_2(this, 4), 5)
        )
    }

    fun getItem(forwardedIndex: Int): Any? {
        val mediator = mediator
        // Brackets the access: this loop repeats j until it succeeds with true, and the matching
        // loop below sets false before the item is read.
        val state = mediator.inGetItem
        while (!state.j(state.getValue(), true));

        mediator.hasLastAccess = true
        mediator.lastAccessedIndex = forwardedIndex

        if (Build.ID != null && Log.isLoggable("Paging", 2)) {
            "Accessing item index[$forwardedIndex]"
        }

        mediator.hintReceiver?.s(mediator.pageStore.a(forwardedIndex))

        val loader = mediator.pageStore
        if (forwardedIndex < 0 || forwardedIndex >= loader.d()) {
            throw IndexOutOfBoundsException("Index: $forwardedIndex, Size: ${loader.d()}")
        }

        // Converts to a position inside the page store: with c 20 and b 50, index 30 gives 10 and
        // calls b(10), while index 75 gives 55 and is skipped.
        val localIndex = forwardedIndex - loader.c
        if (localIndex >= 0 && localIndex < loader.b) {
            loader.b(localIndex)
        }

        val finishState = mediator.inGetItem
        while (!finishState.j(finishState.getValue(), false));

        return (items.getValue() as N_2).get(forwardedIndex)
    }

    fun getLoadState(): s = loadState.getValue() as s

    fun refresh() {
        if (Build.ID != null && Log.isLoggable("Paging", 3)) {
            "Refresh signal received"
        }
        mediator.uiReceiver.j()
    }

    fun retry() {
        if (Build.ID != null && Log.isLoggable("Paging", 3)) {
            "Retry signal received"
        }
        mediator.uiReceiver.c()
    }
}
