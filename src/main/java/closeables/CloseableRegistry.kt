/*
 * Gathers AutoCloseable objects under a lock so they can be released together; once the volatile
 * closed flag is set, anything added is closed at once instead of stored.
 */
package closeables

class CloseableRegistry {
    @Volatile
    private var closed = false
    private val lock = Any()
    private val keyedCloseables: MutableMap<String, AutoCloseable> = LinkedHashMap()
    /**
     * A set, so adding the same instance twice keeps a single entry.
     */
    private val closeables: MutableSet<AutoCloseable> = mutableSetOf()

    fun addCloseable(closeable: AutoCloseable) {
        // Already closed: close the new closeable right away instead of tracking it.
        if (closed) {
            closeWithRuntimeException(closeable)
            return
        }
        synchronized(lock) {
            closeables.add(closeable)
        }
    }

    /** Sets the closed flag, then closes and drops everything stored. */
    fun close() {
        closed = true
        synchronized(lock) {
            keyedCloseables.values.forEach { closeWithRuntimeException(it) }
            closeables.forEach { closeWithRuntimeException(it) }
            keyedCloseables.clear()
            closeables.clear()
        }
    }

    companion object {
        /**
         * A null argument does nothing; an Exception from close is rethrown wrapped in a
         * RuntimeException, so it reaches the caller of addCloseable.
         */
        private fun closeWithRuntimeException(closeable: AutoCloseable?) {
            try {
                closeable?.close()
            } catch (e: Exception) {
                throw RuntimeException(e)
            }
        }
    }
}
