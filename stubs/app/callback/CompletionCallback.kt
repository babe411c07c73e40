// Stand-in for the glasses SDK's completion callback (the SDK is not available here).
package app.callback

/** Calls [onComplete] with the result when the operation it was handed to completes; [kind] names the operation. */
class CompletionCallback(private val onComplete: Function1<Int, Unit>, val kind: Int) {
    fun complete(result: Int) {
        onComplete(result)
    }
}
