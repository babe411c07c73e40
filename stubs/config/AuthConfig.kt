// Stand-in for the glasses SDK's configuration (the SDK is not available here): what the app and
// this phone are, and where telemetry goes. The SDK's own version is a fixed "0.0", and the app's
// public-key digest is unset (nothing in the tree computes it), so telemetry sends it empty.
package config

data class AuthConfig(
    val applicationId: String,
    val bundleId: String,
    val bundleVersion: String,
    val identifier: String,
    val analyticsEnabled: Boolean,
    val sdkEnabled: Boolean,
    val analyticsEndpoint: String,
    val publicKeySha: String? = null,
    val sessionUuid: String = java.util.UUID.randomUUID().toString(),
    val sessionStartTime: Long = System.currentTimeMillis(),
    val mwsdkVersion: String = "0.0",
    val deviceOs: String = "Android",
    val deviceModel: String = android.os.Build.MODEL ?: "",
    val deviceOsVersion: String = android.os.Build.VERSION.RELEASE ?: "",
)
