// Stand-in for the glasses SDK's stream state (the SDK is not available here).
package stream

/** Stream states in the order the plugin maps them (ordinal 0..4, anything later is "closed"). */
enum class StreamState { STARTING, STARTED, STREAMING, STOPPING, STOPPED, CLOSED }
