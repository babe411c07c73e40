/*
 * Turns a certificate into PEM text: its encoded bytes as unwrapped Base64 on a single line,
 * between BEGIN and END CERTIFICATE markers.
 */
package attestation

import android.util.Base64
import java.security.cert.Certificate

internal object CertificateToPem : (Certificate) -> String {
    override fun invoke(cert: Certificate): String {
        return "-----BEGIN CERTIFICATE-----\n" +
                Base64.encodeToString(cert.encoded, Base64.NO_WRAP) +
                "\n-----END CERTIFICATE-----"
    }
}
