/*
 * Collects the controller's events flow into a ThrottledEmitter that shares the caller's timestamp
 * holder, and suspends until collection ends.
 */
package app.priroren

import app.stream.StreamController
import kotlin.jvm.internal.Ref

class ThrottledCollector(
    private val host: StreamController,
    private val timestamp: Ref.LongRef,
    private val plugin: WearablesSession,
) {
    suspend fun collectThrottled() {
        host.events.collect(ThrottledEmitter(timestamp, plugin))
    }
}
