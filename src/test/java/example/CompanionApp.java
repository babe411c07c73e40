/*
 * Makes a bindable service visible to the Robolectric host, so the SDK's service binding can find
 * it and connect to it. The binder is either the built-in service's or one that a test supplies.
 */
package example;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.IBinder;
import connection.ServiceBinder;
import ipc.CompanionAppService;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

import static org.robolectric.Shadows.shadowOf;

/** Installs a companion app into the Robolectric host: its package offers {@code binder} as the registration service. */
public final class CompanionApp {
    private CompanionApp() {}

    /** Installs the companion-app stand-in, {@link CompanionAppService}. */
    public static void install(Application app) throws Exception {
        // Creates the service through Robolectric and installs the binder its onBind(null)
        // returns.
        install(app, Robolectric.buildService(CompanionAppService.class).create().get().onBind(null));
    }

    public static void install(Application app, IBinder binder) throws Exception {
        ComponentName name = new ComponentName("com.facebook.stella", CompanionAppService.class.getName());
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // Adds the component if it is absent, then an intent filter for ServiceBinder.ACTION, so
        // resolving that action finds it.
        packages.addServiceIfNotPresent(name);
        packages.addIntentFilterForService(name, new IntentFilter(ServiceBinder.ACTION));
        // Binding to this component now hands back the given binder.
        shadowOf(app).setComponentNameAndServiceForBindService(name, binder);
    }
}
