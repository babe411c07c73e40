/*
 * Wraps a byte array as a value with content-based equality: construction takes a private copy,
 * copy hands out a fresh one, and equals and hashCode both compare contents, so equal bytes always
 * give equal hashes.
 */
package app.bytes;

import kotlin.text.HexExtensionsKt;
import kotlin.text.HexFormat;

import java.util.Arrays;

public final class ByteArrayValue {
    public final byte[] bytes;

    /**
     * Keeps only the first n bytes of data; an n above data.length makes System.arraycopy throw.
     */
    public ByteArrayValue(byte[] data, int n) {
        byte[] tmp = new byte[n];
        System.arraycopy(data, 0, tmp, 0, n);
        this.bytes = tmp;
    }

    public static ByteArrayValue of(byte[] data) {
        if (data == null) {
            throw new NullPointerException("data must be non-null");
        }
        return new ByteArrayValue(data, data.length);
    }

    /**
     * Each call returns a new array, so a caller can change the result without touching this
     * value.
     */
    public byte[] copy() {
        byte[] result = new byte[bytes.length];
        System.arraycopy(bytes, 0, result, 0, bytes.length);
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ByteArrayValue)) return false;
        ByteArrayValue that = (ByteArrayValue) other;
        return Arrays.equals(that.bytes, this.bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }

    @Override
    public String toString() {
        return "Bytes(" + HexExtensionsKt.toHexString(bytes, HexFormat.Companion.getDefault()) + ")";
    }
}
