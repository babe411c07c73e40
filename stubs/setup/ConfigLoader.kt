// Stand-in for the glasses SDK's configuration loader (the SDK is not available here): what an app's
// manifest would give it comes from system properties (README, "SDK settings").
package setup

import android.content.Context
import config.AuthConfig

object ConfigLoader {
    /** Telemetry is on when sdk.analytics.endpoint names where it goes. */
    fun load(context: Context): AuthConfig {
        val endpoint = System.getProperty("sdk.analytics.endpoint")
        return AuthConfig(
            applicationId = System.getProperty("sdk.applicationId", ""),
            bundleId = context.packageName,
            bundleVersion = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "",
            identifier = context.packageName,
            analyticsEnabled = endpoint != null,
            sdkEnabled = true,
            analyticsEndpoint = endpoint ?: "",
        )
    }
}
