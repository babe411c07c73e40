/*
 * Implements a suspend lambda as a two-step state machine driven by label. invoke uses create to
 * build a fresh instance for the same owner and runs invokeSuspend on it at once. On that first
 * pass the lambda hands itself to ComponentNode.runSuspending as the continuation and suspends.
 * When it is resumed, label 1 checks the result for failure and finishes with Unit.
 */
package app.lambdas

import concurrency.TaskScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.CoroutineSingletons
import kotlin.Unit
import results.ResultChecks
import kotlin.coroutines.jvm.internal.SuspendLambda

class DelayedCallSuspendLambda(@JvmField val owner: ComponentNode, completion: Continuation<Unit>?) :
    SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
        @JvmField var label = 0

            override fun create(p1: Any?, p2: Continuation<*>?): Continuation<Unit> {
                return DelayedCallSuspendLambda(owner, p2 as Continuation<Unit>?)
            }

            override fun invoke(p1: Any?, p2: Any?): Any? {
                return (create(p1 as TaskScope, p2 as Continuation<Unit>) as DelayedCallSuspendLambda).invokeSuspend(Unit)
            }

            override fun invokeSuspend(result: Any?): Any? {
                val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
                val currentLabel = label
                if (currentLabel != 0) {
                    if (currentLabel != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    ResultChecks.throwOnFailure(result)
                    return Unit
                }
                ResultChecks.throwOnFailure(result)
                // Advanced before the hand-off, so the later resume lands in the label-1 branch.
                label = 1
                ComponentNode.runSuspending(owner, this)
                return suspended
            }
}
