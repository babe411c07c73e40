// Stand-in for the glasses SDK's permission request contract (the companion app is a host program,
// not available here): it asks the companion app's permission screen and reads its answer.
package sdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import device.Permission
import status.Denied
import status.Granted
import status.PermissionStatus

class PermissionRequestContract : ActivityResultContract<Permission, PermissionStatus>() {
    override fun createIntent(context: Context, input: Permission): Intent =
        Intent(ACTION).putExtra(EXTRA_PERMISSION, input.name)

    /** The companion app answers RESULT_OK with "granted"; it keeps the answer for later checks. */
    override fun parseResult(resultCode: Int, intent: Intent?): PermissionStatus {
        val status = if (resultCode == Activity.RESULT_OK && intent?.getBooleanExtra("granted", false) == true) Granted else Denied
        SdkRegistry.components?.connectionManager?.permissions?.put(Permission.CAMERA, status)
        return status
    }

    companion object {
        const val ACTION = "companion.action.REQUEST_PERMISSION"
        const val EXTRA_PERMISSION = "permission"
    }
}
