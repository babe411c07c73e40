/*
 * Suspend body that hands the holder's flow and a new CollectLoader to h0_2.i.
 */
package app.paging

import b9.v_2
import e9.h0_2

class CollectJob(@JvmField val holder: PagingHolder) : suspend (v_2) -> Unit {

    override suspend fun invoke(scope: v_2) {
        val collector = CollectLoader(holder)

        h0_2.i(holder.flow, collector)
    }
}
