// Stand-in for the glasses SDK's result of a registration or key step (the SDK is not available
// here): [value] is the result, or the error when [success] is false.
package result

data class KeyResult(val value: Any?, val success: Boolean)
