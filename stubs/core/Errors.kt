// Stand-in for the glasses SDK's error types (the SDK is not available here): called members only.
package core

/** Error codes of [SdkException]. */
enum class SdkErrorCode { NOT_INITIALIZED }

/** Thrown by SDK calls made before the SDK is initialised. */
class SdkException(val code: SdkErrorCode) : Exception(code.name)

/** An SDK failure: [error] says what went wrong, [cause] what raised it. */
class StreamingException(val error: Any, cause: Throwable?) : Exception(error.toString(), cause)

/** A permission error from the companion app, with its description. */
data class PermissionError(val description: String)

/** The outcome of a photo capture: the photo's bytes, or the failure. */
class CaptureResult(val result: Result<Any?>)
