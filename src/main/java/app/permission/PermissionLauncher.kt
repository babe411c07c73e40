package app.permission

import androidx.activity.result.ActivityResultLauncher
import device.Permission

/** Launches the companion app's permission request through the Activity's registered launcher. */
class PermissionLauncher(private val launcher: ActivityResultLauncher<Permission>, val kind: Int) {
    fun invoke(permission: Permission) = launcher.launch(permission)
}
