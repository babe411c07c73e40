/*
 * Main-thread runnable whose action depends on kind. Kinds 0 and 1 send "closed" to
 * streamStateSink; kind 2 and any other value send CollectionsKt.toList over the pending device
 * messages to compatibilityWarningsSink. If the sink is null because nobody listens, the task does
 * nothing.
 */
package app.priroren;

import io.flutter.plugin.common.EventChannel.EventSink;

import kotlin.collections.CollectionsKt;

public final class ClosedEventTask implements Runnable {
    public final int kind;
    public final WearablesSession host;

    public ClosedEventTask(WearablesSession wearablesSession, int kind) {
        this.kind = kind;
        this.host = wearablesSession;
    }

    @Override
    public final void run() {
        EventSink eventSink;

        switch (this.kind) {
            case 0:
                eventSink = this.host.streamStateSink;

                if (eventSink != null) {
                    eventSink.success("closed");
                    break;
                }

                break;
            case 1:
                eventSink = this.host.streamStateSink;

                if (eventSink != null) {
                    eventSink.success("closed");
                    break;
                }

                break;
            case 2:
                // DeviceRemovalEmitter posts kind 2 after purging devices, and DeviceUpdateEmitter
                // posts kind 3, so both refresh the listener with the current message collection.
                eventSink = this.host.compatibilityWarningsSink;

                if (eventSink != null) {
                    eventSink.success(CollectionsKt.toList(this.host.compatibilityWarnings.values()));
                    break;
                }

                break;
            default:
                eventSink = this.host.compatibilityWarningsSink;

                if (eventSink != null) {
                    eventSink.success(CollectionsKt.toList(this.host.compatibilityWarnings.values()));

                }
        }
    }
}
