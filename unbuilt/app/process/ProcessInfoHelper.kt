package app.process

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import processinfo.ProcessInfo
import processinfo.ProcessInfoBuilder
import processinfo.ProcessInfoSnapshot

/**
 * Builds process details for the app's own processes by querying Android's [ActivityManager].
 */
object ProcessInfoHelper {
    /**
     * importance defaults to 0 and currentProcess is always false here, so a snapshot built this
     * way never marks itself as the current process.
     */
    fun createProcessInfo(
        processName: String,
        pid: Int,
        importance: Int = 0,
    ): ProcessInfoSnapshot {
        val builder = ProcessInfoBuilder()
        builder.processName = processName
        builder.pid = pid
        builder.importance = importance
        builder.currentProcess = false
        // Marks pid, importance and currentProcess as set.
        builder.setFlags = (builder.setFlags.toInt() or 7).toByte()
        return builder.build()
    }

    /**
     * Returns all processes running under [Context]'s uid via [ActivityManager].
     * Marks the current process in the list.
     */
    fun listProcessesForUid(context: Context): List<ProcessInfoSnapshot> {
        // Only processes sharing the app's uid are kept. A missing ActivityManager or a null
        // runningAppProcesses yields an empty list.
        val appUid = context.applicationInfo.uid
        val currentProcessName = context.applicationInfo.processName
        return (context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)
            ?.runningAppProcesses
            .orEmpty()
            .filter { it.uid == appUid }
            .map { process ->
                val processName = process.processName ?: throw NullPointerException("Null processName")
                // A single entry with a null processName aborts the whole listing with
                // NullPointerException.
                val builder = ProcessInfoBuilder()
                builder.processName = processName
                builder.pid = process.pid
                builder.importance = process.importance
                // Matched by name, not by pid, so every entry whose name equals the application's
                // process name is marked current.
                builder.currentProcess = processName == currentProcessName
                // Marks pid, importance and currentProcess as set.
                builder.setFlags = (builder.setFlags.toInt() or 7).toByte()
                builder.build()
            }
    }

    /**
     * Finds the [ProcessInfo] matching the current process by PID,
     * or falls back to building one from the current process name.
     */
    fun findCurrentProcess(context: Context): ProcessInfo {
        val pid = Process.myPid()
        // Falls back when no listed process has this pid. The fallback snapshot has importance 0
        // and currentProcess false.
        return listProcessesForUid(context).find { it.pid == pid } ?: run {
            val processName =
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
                    Process.myProcessName()
                } else {
                    // A null name becomes an empty string.
                    Application.getProcessName() ?: ""
                }
            createProcessInfo(processName, pid)
        }
    }
}
