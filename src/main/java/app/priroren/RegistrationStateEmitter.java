/*
 * Collector that names each RegistrationState by its subtype and posts the name to the main thread
 * as a kind-2 StateEventTask, which forwards it to registrationSink.
 */
package app.priroren;

import kotlin.coroutines.Continuation;
import registration.Registered;
import registration.Registering;
import registration.RegistrationState;
import registration.Unavailable;
import registration.Unregistering;
import kotlinx.coroutines.flow.FlowCollector;

import kotlin.Unit;

public final class RegistrationStateEmitter implements FlowCollector {
    public final WearablesSession host;

    public RegistrationStateEmitter(WearablesSession host) {
        this.host = host;
    }

    @Override
    public final Object emit(Object status, Continuation cont) {
        RegistrationState state = (RegistrationState) status;
        WearablesSession session = this.host;

        // The instanceof checks run in order; a null state or any subtype not listed falls through
        // to "unregistered".
        String value = state instanceof Unavailable ? "unavailable"
                : state instanceof Registering ? "registering"
                : state instanceof Registered ? "registered"
                : state instanceof Unregistering ? "unregistering"
                : "unregistered";

        session.mainHandler.post(new StateEventTask(session, value, 2));

        return Unit.INSTANCE;
    }
}
