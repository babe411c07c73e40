// Stand-in for the glasses SDK's stream-session telemetry event names (the SDK is not available here).
package events

enum class SessionEvent { STREAM_SESSION_STOP_STARTED, STREAM_SESSION_STOP_COMPLETED }
