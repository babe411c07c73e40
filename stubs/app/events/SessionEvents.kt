// Stand-in for the glasses SDK's stream-session events (the SDK is not available here): called members
// only.
package app.events

/** Events that a stream session manager handles. */
sealed class StreamEvent
object ConnectEvent : StreamEvent()
object PauseEvent : StreamEvent()
object StopEvent : StreamEvent()
object CapturePhotoEvent : StreamEvent()
