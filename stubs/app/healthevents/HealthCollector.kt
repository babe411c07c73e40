// Stand-in for the glasses SDK's health-event collector (the SDK is not available here): it hands a
// stream session's frame count to a listener.
package app.healthevents

import app.listener.SessionListener
import com.facebook.wearable.mediastream.sessionx.session.intf.IHealthEventListener

class HealthCollector(private val listener: SessionListener) : IHealthEventListener {
    override fun onHealthEvent(framesSent: Long) {
        listener.onStats(framesSent)
    }
}
