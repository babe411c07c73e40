/*
 * Asks the server for an attestation challenge for one session and turns every result into an
 * Outcome. fetch reads the auth config and HTTP client from the shared holder, posts the session
 * id as JSON with a bearer token, then checks the status, the body and the challenge in that
 * order. Each failure, thrown exceptions included, comes back as an Outcome wrapping a Failure
 * with its own error code rather than escaping the call.
 */
package attestation

import config.AuthConfig
import app.core3.ValueBox
import app.dispatch.RequestBuilder
import http.HttpClient
import http.RequestBodyFactory
import media.MediaTypeParser
import org.json.JSONObject
import outcome.Failure
import outcome.Outcome
import support.Coroutines
import java.io.IOException

internal class ChallengeFetcher(
    private val holder: ValueBox,
    private val session: AttestationSession,
) {

    /**
     * Requests a challenge for the current attestation session from the server.
     */
    suspend fun fetch(): Outcome {
        return try {
            // Both casts throw ClassCastException if the holder carries other types, and the last
            // catch reports that as UNEXPECTED_ERROR.
            val auth = holder.config as AuthConfig
            // A blank token is rejected before any request is built, so no network call is made.
            if (auth.token.isBlank()) {
                return Outcome(Coroutines.createFailure(Failure(ErrorCode.TOKEN_NOT_CONFIGURED, null)))
            }
            val client = holder.value as HttpClient
            val jsonMediaType = MediaTypeParser.parse("application/json; charset=utf-8")
            val challengePayload = JSONObject().apply {
                put("attestation_session_id", session.attestationSessionId)
            }.toString()
            val body = RequestBodyFactory.create(challengePayload, jsonMediaType)
            val request = RequestBuilder(2).apply {
                url(auth.baseUrl)
                method("POST", body)
                header("Content-Type", "application/json")
                header("Authorization", "Bearer ${auth.token}")
            }.build()
            // use closes the response even when a branch below returns early from fetch.
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    return Outcome(
                        Coroutines.createFailure(
                            Failure(
                                ErrorCode.HTTP_REQUEST_FAILED,
                                IllegalStateException("HTTP status code: ${response.code}")
                            )
                        )
                    )
                }
                // A missing body gives null here, and it is reported as EMPTY_RESPONSE_BODY just
                // like a blank one.
                val responseBody = response.body?.use { it.string() }
                if (responseBody.isNullOrBlank()) {
                    return Outcome(
                        Coroutines.createFailure(Failure(ErrorCode.EMPTY_RESPONSE_BODY, null))
                    )
                }
                // Malformed JSON throws JSONException and ends in UNEXPECTED_ERROR; only the
                // challenge is required, while the session id is passed on as read.
                val json = JSONObject(responseBody)
                val challenge = json.optString("challenge")
                val sessionId = json.optString("attestation_session_id")
                if (challenge.isBlank()) {
                    return Outcome(
                        Coroutines.createFailure(Failure(ErrorCode.CHALLENGE_NOT_FOUND, null))
                    )
                }
                Outcome(
                    ChallengeData(
                        challenge = challenge,
                        attestationSessionId = sessionId,
                    )
                )
            }
        } catch (e: IOException) {
            // IOException is caught before the general Exception, so network faults keep their own
            // NETWORK_ERROR code.
            Outcome(
                Coroutines.createFailure(Failure(ErrorCode.NETWORK_ERROR, e))
            )
        } catch (e: Exception) {
            Outcome(
                Coroutines.createFailure(Failure(ErrorCode.UNEXPECTED_ERROR, e))
            )
        }
    }
}
