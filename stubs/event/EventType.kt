// Stand-in for the glasses SDK's device event types (the SDK is not available here).
package event

enum class EventType { PAIR, UNPAIR }
