// Stand-in for the glasses SDK's stream-listener kinds (the SDK is not available here): the kinds
// SessionManager.addListener accepts. State and data streams hear the session's media, the event
// stream its health, session state and playback events its start and stop.
package app.stream

import app.listener.SessionListener

open class StateStreamListener : SessionListener

open class DataStreamListener : SessionListener

open class EventStreamListener : SessionListener

open class SessionStateListener : SessionListener

open class PlaybackEventListener : SessionListener
