// Stand-in for the glasses SDK's executor pair (the SDK is not available here).
package executor

import java.util.concurrent.Executor

class TaskExecutors(val taskExecutor: Executor, val callbackExecutor: Executor)
