// Stand-in for the glasses SDK's rejection policies (the SDK is not available here).
package threading

import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ThreadPoolExecutor

/** A task an executor refuses is reported with the executor's name. */
enum class RejectionPolicy : RejectedExecutionHandler {
    FIRST, SECOND;

    override fun rejectedExecution(r: Runnable, executor: ThreadPoolExecutor) {
        throw RejectedExecutionException("$name executor rejected $r")
    }
}
