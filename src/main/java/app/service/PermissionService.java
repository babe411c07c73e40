/*
 * Service whose id the caller supplies; the first load of the class runs a static initializer that
 * hands CollectionsKt.listOf a fixed array of seven Android permission names, camera, connection, AI action,
 * media stream and capture among them.
 */
package app.service;

import com.facebook.wearable.datax.Service;

import kotlin.collections.CollectionsKt;

public final class PermissionService extends Service {
    static {
        // Builds the permission list; the result is not kept.
        CollectionsKt.listOf(new String[]{
                "android.permission.CAMERA",
                "android.permission.CONNECTION_BLE",
                "android.permission.CONNECTION_BTC",
                "android.permission.CONNECTION_WIFI",
                "android.permission.AI_ACTIONS",
                "android.permission.MEDIASTREAM",
                "android.permission.CAPTURE"
        });
    }

    public PermissionService(int serviceID) {
        super(serviceID);
    }
}
