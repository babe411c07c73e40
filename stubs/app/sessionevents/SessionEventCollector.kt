// Stand-in for the glasses SDK's session-event collector (the SDK is not available here): it hands a
// stream session's start and stop to a listener; SessionManager's two fixed collectors have none.
package app.sessionevents

import app.listener.SessionListener
import com.facebook.wearable.mediastream.sessionx.session.intf.ISessionEventListener

class SessionEventCollector(private val listener: SessionListener? = null) : ISessionEventListener {
    override fun onSessionStarted() {
        listener?.onStreamStarted()
    }

    override fun onSessionStopped() {
        listener?.onStreamStopped()
    }
}
