// Stand-in for the glasses SDK's completion callback (the SDK is not available here).
package callback

/** Runs [task] when the operation it was handed to completes; [kind] names the operation. */
class CallbackAdapter(private val task: Runnable, val kind: Int) {
    fun complete() = task.run()
}
