/*
 * On each call, submits a c1_2 built from the holder's presenter and the received value to
 * collectRunner.p.
 */
package app.paging

import A4.V0_2
import A4.c1_2

class CollectLoader(@JvmField val holder: PagingHolder) : suspend (V0_2) -> Unit {

    override suspend fun invoke(items: V0_2) {
        val presenter = holder.mediator
        presenter.collectRunner.p(0, c1_2(presenter, items, null))
    }
}
