/*
 * Pairs an attestation session id with its certificate chain, held as one string.
 */
package attestation

internal data class AttestationData(
    val attestationSessionId: String,
    val certificateChain: String
)
