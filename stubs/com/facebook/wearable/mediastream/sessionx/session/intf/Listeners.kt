// Stand-in for the glasses' media pipeline listener interfaces (the native library is not available
// here): what a stream session reports to the listeners registered on it.
package com.facebook.wearable.mediastream.sessionx.session.intf

import model.VideoFrame

/** The session's media: each video frame, and each photo taken. */
interface MediaListener {
    fun onVideoFrame(frame: VideoFrame)
    fun onPhoto(photo: ByteArray)
}

/** The session's state: its camera started or stopped. */
interface ISessionEventListener {
    fun onSessionStarted()
    fun onSessionStopped()
}

/** The session's health: how many frames it has sent. */
interface IHealthEventListener {
    fun onHealthEvent(framesSent: Long)
}
