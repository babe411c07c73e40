/*
 * Fetches an attestation when holder has a source and forwards its result together with the device
 * details to holder.reportInfo.
 */
package bluetooth

import android.app.Activity
import connection.ConnectionHolder

private class DeviceInfoReporter(
    private val holder: ConnectionHolder,
    private val activity: Activity,
    private val registry: Boolean,
    private val deviceId: String?,
    private val address: String,
    private val deviceName: String,
    private val rawDeviceInfo: String,
){
    suspend fun report() {
        // Success gives the session id and certificate chain, a failed fetch gives two
        // single-space strings, and no source gives two nulls.
        val result = holder.source?.fetchAttestation()?.let { outcome ->
            outcome.value.fold(
                onSuccess = { attestation ->
                    attestation.attestationSessionId to attestation.certificateChain
                },
                onFailure = {
                    " " to " "
                }
            )
        } ?: (null to null)

        // deviceId!! throws NullPointerException before reportInfo runs if no id was given.
        holder.reportInfo(
            /* activity  = */ activity,
            /* registry  = */ registry,
            /* deviceId  = */ deviceId!!,
            /* address   = */ address,
            /* deviceName= */ deviceName,
            /* rawInfo   = */ rawDeviceInfo,
            /* attSessionId = */ result.first,
            /* certChain    = */ result.second
        )
    }
}
