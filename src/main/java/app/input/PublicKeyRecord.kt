/*
 * Pairs stored manifest bytes with the authority public key and compares the array by content
 * rather than by identity.
 */
package app.input

import com.facebook.wearable.airshield.security.PublicKey
import java.util.Arrays

class PublicKeyRecord {
    var manifestBytes: ByteArray? = null

    var publicKey: PublicKey? = null

    public override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is PublicKeyRecord) {
            return false
        }
        if (!Arrays.equals(this.manifestBytes, other.manifestBytes)) {
            return false
        }
        if (this.publicKey != other.publicKey) {
            return false
        }
        return true
    }

    public override fun hashCode(): Int {
        val manifestBytes = this.manifestBytes
        // Arrays.hashCode gives 0 for null, so a record with both fields null hashes to 0 * 31 + 0
        // = 0; changing the bytes after the record is used as a map key changes its hash.
        val result = Arrays.hashCode(manifestBytes) * 31
        val publicKey = this.publicKey
        val publicKeyHashCode = publicKey?.hashCode() ?: 0
        return result + publicKeyHashCode
    }
}
