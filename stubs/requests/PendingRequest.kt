// Stand-in for the glasses SDK's pending photo request (the SDK is not available here).
package requests

import core.CaptureResult
import kotlin.coroutines.Continuation

/** A photo request waiting for the pipeline's answer. */
class PendingRequest(val continuation: Continuation<CaptureResult>)
