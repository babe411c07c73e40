/*
 * Immutable 128-bit identifier, held as two signed longs, ordered as unsigned values and printed
 * in canonical hyphenated hex.
 */
package app.uuid

import hex.HexWriter
import java.io.Serializable

class Uuid(val mostSigBits: Long, val leastSigBits: Long) : Comparable<Uuid>, Serializable {
    /**
     * Halves are compared as unsigned, so a mostSigBits of -1 (all bits set) sorts after 1, the
     * reverse of what a signed comparison gives.
     */
    override fun compareTo(other: Uuid) =
        if (mostSigBits != other.mostSigBits) mostSigBits.toULong().compareTo(other.mostSigBits.toULong())
        else leastSigBits.toULong().compareTo(other.leastSigBits.toULong())

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Uuid) return false
        return mostSigBits == other.mostSigBits && leastSigBits == other.leastSigBits
    }

    /**
     * Equal UUIDs hash equally, and swapping the two halves also gives the same hash.
     */
    override fun hashCode() = (mostSigBits xor leastSigBits).hashCode()

    override fun toString(): String {
        // Hex groups of the canonical 8-4-4-4-12 layout, separated by '-'.
        val uuidBytes = ByteArray(36)
        HexWriter.writeHex(mostSigBits, uuidBytes, 0, 0, 4)
        uuidBytes[8] = '-'.code.toByte()
        HexWriter.writeHex(mostSigBits, uuidBytes, 9, 4, 6)
        uuidBytes[13] = '-'.code.toByte()
        HexWriter.writeHex(mostSigBits, uuidBytes, 14, 6, 8)
        uuidBytes[18] = '-'.code.toByte()
        HexWriter.writeHex(leastSigBits, uuidBytes, 19, 0, 2)
        uuidBytes[23] = '-'.code.toByte()
        HexWriter.writeHex(leastSigBits, uuidBytes, 24, 2, 8)
        // Only hex digits and '-' are written, so each byte decodes to one character and the
        // result is 36 characters long.
        return String(uuidBytes, Charsets.UTF_8)
    }

    companion object {
        val NIL = Uuid(0L, 0L)
    }
}
