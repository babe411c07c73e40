package app.input

import com.facebook.wearable.airshield.security.PublicKey
import java.util.Arrays

class PublicKeyRecord {
    var keyBytes: ByteArray? = null

    var publicKey: PublicKey? = null

    public override fun equals(obj: Any?): Boolean {
        if (this === obj) {
            return true
        }
        if (!(obj is PublicKeyRecord)) {
            return false
        }
        val other = obj as PublicKeyRecord
        if (!Arrays.equals(this.keyBytes, other.keyBytes)) {
            return false
        }
        if (this.publicKey != other.publicKey) {
            return false
        }
        return true
    }

    public override fun hashCode(): Int {
        val keyBytes = this.keyBytes
        // Hashes array contents, not identity. With both fields null the hash is 0 * 31 + 0 = 0.
        val result = Arrays.hashCode(keyBytes) * 31
        val publicKey = this.publicKey
        val publicKeyHashCode = publicKey?.hashCode() ?: 0
        return result + publicKeyHashCode
    }
}
