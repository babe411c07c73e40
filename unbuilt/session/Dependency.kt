/*
 * Pairs a Mutex with a replaceable Subscriber that starts out null.
 */
package session

import kotlinx.coroutines.sync.Mutex
import subscribers.Subscriber

internal data class Dependency internal constructor(
    val mutex: Mutex,
    var subscriber: Subscriber? = null
)
