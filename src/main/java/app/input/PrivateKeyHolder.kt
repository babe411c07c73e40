/*
 * Mutable box for an optional private key whose equality and hash depend on the key alone; two
 * empty holders are equal and both hash to 0.
 */
package app.input

import com.facebook.wearable.airshield.security.PrivateKey

class PrivateKeyHolder {
    var privateKey: PrivateKey? = null

    public override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is PrivateKeyHolder) {
            return false
        }
        if (this.privateKey != other.privateKey) {
            return false
        }
        return true
    }

    public override fun hashCode(): Int {
        val privateKey = this.privateKey
        return privateKey?.hashCode() ?: 0
    }
}
