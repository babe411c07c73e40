package attestation

/**
 * Internal representation of challenge data received from server
 * @property challenge The challenge string from server
 * @property attestationSessionId The session ID to track this attestation process
 */
internal data class ChallengeData(
    val challenge: String,
    val attestationSessionId: String
)
