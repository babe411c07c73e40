// Stand-in for the glasses SDK's stream actions (the SDK is not available here): called members only.
package actions

/** Actions that a stream pipeline carries out. */
sealed class StreamAction
object StartStream : StreamAction()
object StopStream : StreamAction()
object CloseStream : StreamAction()
object CapturePhoto : StreamAction()
