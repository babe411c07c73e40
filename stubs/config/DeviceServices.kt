// Stand-in for the services that simulated glasses offer (the glasses are not available here): each
// only remembers its kind or context; the simulated glasses need them to exist, not to act.
package config

class AdvertisingData(val kind: Int)

class CasEventSender(val kind: Int)

/** Counts the operations the glasses' services have completed. */
class CompletionTracker {
    val completed = java.util.concurrent.atomic.AtomicInteger(0)
}
