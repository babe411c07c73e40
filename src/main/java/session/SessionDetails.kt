/*
 * A data class, so details holding the same session id compare equal.
 */
package session

internal data class SessionDetails(
    val sessionId: String
)
