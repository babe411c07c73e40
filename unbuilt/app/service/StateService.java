/*
 * Service with the fixed id 7009 whose stateFlow starts at ServiceState.STOPPED; no field here
 * keeps the MutableFlow, which is reachable only through the ReadOnlyFlow wrapper.
 */
package app.service;

import com.facebook.wearable.datax.Service;

import flow.FlowFactory;
import flow.MutableFlow;
import flow.ReadOnlyFlow;

public final class StateService extends Service {
    public final ReadOnlyFlow stateFlow;

    public StateService() {
        super(7009);
        MutableFlow shared = FlowFactory.create(ServiceState.STOPPED);
        this.stateFlow = new ReadOnlyFlow(shared);
    }
}
