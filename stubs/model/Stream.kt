// Stand-in for the glasses SDK's stream model (the SDK is not available here): called members only.
package model

/** Video quality, in the ordinal order that picks 720x1280, 504x896 and 360x640. */
enum class VideoQuality { HIGH, MEDIUM, LOW }

/** What a stream is started with. */
data class StreamConfiguration(val videoQuality: VideoQuality, val frameRate: Int)

/** Why a stream request failed; [message] is the SDK's text for it. */
sealed class StreamError(val message: String?) {
    override fun toString(): String = message ?: javaClass.simpleName
}
object NotStartedError : StreamError("Stream has not been started")
object NotStreamingError : StreamError("Stream is not streaming")
object CaptureInProgressError : StreamError("A photo capture is already in progress")

/** One video frame from the glasses: its size, its sequence number and its bytes. */
class VideoFrame(val width: Int, val height: Int, val index: Long, val data: ByteArray)
