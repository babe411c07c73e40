/*
 * Main-thread runnable that delivers one state string to the sink chosen by kind: 0 goes to
 * streamStateSink, 1 to deviceSessionSink, and anything else to registrationSink.
 * StreamStateEmitter, DeviceSessionStateEmitter and RegistrationStateEmitter post kinds 0, 1 and
 * 2. A null sink means nobody listens, and the string is dropped.
 */
package app.priroren;

import io.flutter.plugin.common.EventChannel.EventSink;

public final class StateEventTask implements Runnable {
    public final int kind;
    public final WearablesSession host;
    public final String state;

    public StateEventTask(WearablesSession wearablesSession, String state, int kind) {
        this.kind = kind;
        this.host = wearablesSession;
        this.state = state;
    }

    @Override
    public final void run() {
        EventSink eventSink;

        switch (this.kind) {
            case 0:
                eventSink = this.host.streamStateSink;

                if (eventSink != null) {
                    eventSink.success(this.state);
                    break;
                }

                break;
            case 1:
                eventSink = this.host.deviceSessionSink;
                if (eventSink != null) {
                    eventSink.success(this.state);
                    break;
                }

                break;
            default:
                eventSink = this.host.registrationSink;
                if (eventSink != null) {
                    eventSink.success(this.state);
                    break;
                }

                break;
        }
    }
}
