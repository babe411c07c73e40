/*
 * Collector that names each StreamState by its ordinal and posts the name as a kind-0
 * StateEventTask, which forwards it to streamStateSink.
 */
package app.priroren;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;
import stream.StreamState;

import java.util.Objects;

import kotlin.Unit;

public final class StreamStateEmitter implements FlowCollector {
    public final WearablesSession host;

    public StreamStateEmitter(WearablesSession wearablesSession) {
        this.host = wearablesSession;
    }

    @Override
    public final Object emit(Object state, Continuation cont) {
        StreamState streamState = (StreamState) state;

        Objects.toString(streamState);

        WearablesSession session = this.host;
        int ordinal = streamState.ordinal();
        // Ordinals 0 to 4 map to starting, started, streaming, stopping and stopped, and any
        // higher ordinal gives "closed"; for example, ordinal 2 posts "streaming".
        String value = ordinal != 0
                ? ordinal != 1 ? ordinal != 2 ? ordinal != 3 ? ordinal != 4
                ? "closed" : "stopped" : "stopping" : "streaming" : "started" : "starting";

        session.mainHandler.post(new StateEventTask(session, value, 0));

        return Unit.INSTANCE;
    }
}
