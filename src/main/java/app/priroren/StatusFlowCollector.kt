package app.priroren

import app.stream.StreamController

class StatusFlowCollector(
    private val host: StreamController,
    private val plugin: WearablesSession,
) {
    /**
     * Suspends while streamState emits, passing each value to StreamStateEmitter.
     */
    suspend fun collectStatus() {
        host.streamState.collect(StreamStateEmitter(plugin))
    }
}
