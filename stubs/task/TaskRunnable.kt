// Stand-in for the glasses SDK's executor task (the SDK is not available here).
package task

/** Runs [block] on an executor of [executors]; [kind] is the task's variant. */
class TaskRunnable(val kind: Int, val executors: Any?, private val block: () -> Unit) : Runnable {
    override fun run() = block()
}
