package app.dispatch

// Starts the owner's job, then replays the stored indexed values to [c].
class IndexedCollectLambda(val owner: A4.j_2) {
    suspend fun invoke(c: lb.h_2) {
        // Items are read before w starts, then emitted in list order.
        val items = (owner.e as A4.x_2).y() as List<*>
        (owner.w as ib.p0_2).start()
        for (item in items) {
            c.emit(item)
        }
    }
}
