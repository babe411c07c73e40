// Stand-in for the glasses maker's security keys (the maker's security library is not available
// here): an EC P-256 key pair on the JDK's own crypto (java.security), called members only.
package com.facebook.wearable.airshield.security

import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.spec.ECGenParameterSpec
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec

/** A private key; empty until [a] generates it. It keeps its public half, which it recovers. */
class PrivateKey {
    var key: java.security.PrivateKey? = null
    private var public: java.security.PublicKey? = null

    fun recoverPublicKey(): PublicKey = PublicKey(public!!)

    /** The private and the public key's encodings, each preceded by its length. */
    fun serialize(): ByteArray {
        val out = ByteArrayOutputStream()
        DataOutputStream(out).apply {
            for (part in listOf(key!!.encoded, public!!.encoded)) {
                writeShort(part.size)
                write(part)
            }
        }
        return out.toByteArray()
    }

    override fun equals(other: Any?) = other is PrivateKey && other.key == key
    override fun hashCode() = key?.hashCode() ?: 0

    companion object {
        /** Generates a new key pair into [key]. */
        @JvmStatic
        fun a(key: PrivateKey) {
            val pair = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()
            key.key = pair.private
            key.public = pair.public
        }

        /** Reads what [serialize] wrote. */
        @JvmStatic
        fun deserialize(bytes: ByteArray): PrivateKey {
            val input = DataInputStream(bytes.inputStream())
            val parts = List(2) { ByteArray(input.readUnsignedShort()).also(input::readFully) }
            val factory = KeyFactory.getInstance("EC")
            return PrivateKey().apply {
                key = factory.generatePrivate(PKCS8EncodedKeySpec(parts[0]))
                public = factory.generatePublic(X509EncodedKeySpec(parts[1]))
            }
        }
    }
}

/** A public key; [serialize] gives its X.509 encoding. */
class PublicKey(val key: java.security.PublicKey) {
    fun serialize(): ByteArray = key.encoded

    override fun equals(other: Any?) = other is PublicKey && other.key == key
    override fun hashCode() = key.hashCode()

    companion object {
        @JvmStatic
        fun deserialize(bytes: ByteArray) = PublicKey(KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(bytes)))
    }
}
