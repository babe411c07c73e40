// Stand-in for the glasses maker's signed manifest (the maker's library is not available here):
// the companion app's list of registered app keys, signed by its authority key with the JDK's
// ECDSA (java.security). Called members only, plus sign/authorityOf for the companion-app
// stand-in and the manifest store.
package com.facebook.wearable.manifest

import com.facebook.wearable.airshield.security.PrivateKey
import com.facebook.wearable.airshield.security.PublicKey
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.security.KeyPair
import java.security.Signature

class Manifest {
    /** Outcome of a check; the SDK reads it by ordinal. */
    enum class Result { OK, INVALID_FORMAT, INVALID_SIGNATURE, KEY_MISSING, INVALID_KEY, INSUFFICIENT_ACCESS, UNKNOWN_ERROR }

    private var authority: PublicKey? = null
    private var appKeys: List<ByteArray>? = null

    /** Checks [data]'s signature against the authority key and keeps the app keys it lists. */
    fun e(data: ByteArray?): Result {
        val trusted = authority ?: return Result.KEY_MISSING
        val parsed = data?.let(::parse) ?: return Result.INVALID_FORMAT
        if (parsed.authority != trusted) return Result.INVALID_KEY
        val verifier = Signature.getInstance(ALGORITHM).apply { initVerify(trusted.key); update(parsed.signed) }
        if (!runCatching { verifier.verify(parsed.signature) }.getOrDefault(false)) return Result.INVALID_SIGNATURE
        appKeys = parsed.appKeys
        return Result.OK
    }

    /** Whether the verified manifest lists [key]'s public key. */
    fun f(key: PrivateKey): Result {
        val keys = appKeys ?: return Result.UNKNOWN_ERROR
        val own = key.recoverPublicKey().serialize()
        return if (keys.any { it.contentEquals(own) }) Result.OK else Result.KEY_MISSING
    }

    private class Parsed(val authority: PublicKey, val appKeys: List<ByteArray>, val signed: ByteArray, val signature: ByteArray)

    companion object {
        private const val ALGORITHM = "SHA256withECDSA"

        /** Sets the authority key that [e] trusts. */
        @JvmStatic
        fun a(manifest: Manifest, authorityKey: ByteArray) {
            manifest.authority = PublicKey.deserialize(authorityKey)
        }

        /** The manifest listing [appKeys], signed by [authority]. */
        @JvmStatic
        fun sign(authority: KeyPair, appKeys: Collection<ByteArray>): ByteArray {
            val out = ByteArrayOutputStream()
            DataOutputStream(out).apply {
                writeBlock(authority.public.encoded)
                writeInt(appKeys.size)
                appKeys.forEach { writeBlock(it) }
            }
            val signature = Signature.getInstance(ALGORITHM).apply { initSign(authority.private); update(out.toByteArray()) }.sign()
            DataOutputStream(out).writeBlock(signature)
            return out.toByteArray()
        }

        /** The authority key that signed [data], or null when [data] is no manifest. */
        @JvmStatic
        fun authorityOf(data: ByteArray): PublicKey? = parse(data)?.authority

        private fun DataOutputStream.writeBlock(bytes: ByteArray) {
            writeShort(bytes.size)
            write(bytes)
        }

        private fun parse(data: ByteArray): Parsed? = runCatching {
            val input = DataInputStream(data.inputStream())
            fun block() = ByteArray(input.readUnsignedShort()).also(input::readFully)
            val authority = PublicKey.deserialize(block())
            val keys = List(input.readInt()) { block() }
            val signedLength = data.size - input.available()
            Parsed(authority, keys, data.copyOf(signedLength), block())
        }.getOrNull()
    }
}
