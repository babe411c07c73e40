// Stand-in for the glasses SDK's stream-listener type (the SDK is not available here): what a stream
// session's collectors pass on to a listener; each listener overrides what it needs.
package app.listener

import model.VideoFrame

interface SessionListener {
    fun onStreamStarted() {}
    fun onFrame(frame: VideoFrame) {}
    fun onPhoto(photo: ByteArray) {}
    fun onStreamStopped() {}
    fun onStats(framesSent: Long) {}
}
