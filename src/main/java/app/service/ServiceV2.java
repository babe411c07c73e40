/*
 * Service subclass that only forwards the caller's service id to Service.
 */
package app.service;

import com.facebook.wearable.datax.Service;

public final class ServiceV2 extends Service {
    public ServiceV2(int serviceID) {
        super(serviceID);
    }
}
