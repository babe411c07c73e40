// Stand-in for the Flutter engine's StandardMessageCodec (the engine is not available here): called members only.
package io.flutter.plugin.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A simple self-contained binary codec for null, Boolean, Integer, Long, Double, String,
 * byte[], List and Map values (nested freely). Each value is a type tag byte followed by
 * its payload, written with a {@link DataOutputStream}. Lists decode as {@link ArrayList},
 * maps as {@link LinkedHashMap}.
 */
public final class StandardMessageCodec {

    /** The shared instance; the codec holds no state. */
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();

    private static final byte NULL = 0;
    private static final byte TRUE = 1;
    private static final byte FALSE = 2;
    private static final byte INT = 3;
    private static final byte LONG = 4;
    private static final byte DOUBLE = 5;
    private static final byte STRING = 6;
    private static final byte BYTES = 7;
    private static final byte LIST = 8;
    private static final byte MAP = 9;

    private StandardMessageCodec() {
    }

    /**
     * Encodes {@code message} into a new heap buffer positioned at 0, ready to read.
     *
     * @throws IllegalArgumentException if the value (or a nested value) has an unsupported type
     */
    public ByteBuffer encodeMessage(Object message) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            writeValue(out, message);
        } catch (IOException e) {
            throw new UncheckedIOException(e); // cannot happen with an in-memory stream
        }
        return ByteBuffer.wrap(bytes.toByteArray());
    }

    /**
     * Decodes the bytes between the buffer's position and limit (the buffer itself is not
     * moved). A null buffer decodes to null.
     *
     * @throws IllegalArgumentException if the bytes are not a valid encoding
     */
    public Object decodeMessage(ByteBuffer message) {
        if (message == null) {
            return null;
        }
        ByteBuffer view = message.duplicate();
        byte[] data = new byte[view.remaining()];
        view.get(data);
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data))) {
            Object value = readValue(in);
            if (in.available() > 0) {
                throw new IllegalArgumentException("Message corrupted: trailing bytes");
            }
            return value;
        } catch (EOFException e) {
            throw new IllegalArgumentException("Message corrupted: unexpected end of data", e);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void writeValue(DataOutputStream out, Object value) throws IOException {
        if (value == null) {
            out.writeByte(NULL);
        } else if (value instanceof Boolean b) {
            out.writeByte(b ? TRUE : FALSE);
        } else if (value instanceof Integer i) {
            out.writeByte(INT);
            out.writeInt(i);
        } else if (value instanceof Long l) {
            out.writeByte(LONG);
            out.writeLong(l);
        } else if (value instanceof Double d) {
            out.writeByte(DOUBLE);
            out.writeDouble(d);
        } else if (value instanceof String s) {
            out.writeByte(STRING);
            byte[] utf8 = s.getBytes(StandardCharsets.UTF_8);
            out.writeInt(utf8.length);
            out.write(utf8);
        } else if (value instanceof byte[] raw) {
            out.writeByte(BYTES);
            out.writeInt(raw.length);
            out.write(raw);
        } else if (value instanceof List<?> list) {
            out.writeByte(LIST);
            out.writeInt(list.size());
            for (Object element : list) {
                writeValue(out, element);
            }
        } else if (value instanceof Map<?, ?> map) {
            out.writeByte(MAP);
            out.writeInt(map.size());
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                writeValue(out, entry.getKey());
                writeValue(out, entry.getValue());
            }
        } else {
            throw new IllegalArgumentException(
                    "Unsupported value type: " + value.getClass().getName());
        }
    }

    private static Object readValue(DataInputStream in) throws IOException {
        byte tag = in.readByte();
        switch (tag) {
            case NULL:
                return null;
            case TRUE:
                return Boolean.TRUE;
            case FALSE:
                return Boolean.FALSE;
            case INT:
                return in.readInt();
            case LONG:
                return in.readLong();
            case DOUBLE:
                return in.readDouble();
            case STRING:
                return new String(readBytes(in), StandardCharsets.UTF_8);
            case BYTES:
                return readBytes(in);
            case LIST: {
                int size = readSize(in);
                List<Object> list = new ArrayList<>(Math.min(size, 1024));
                for (int i = 0; i < size; i++) {
                    list.add(readValue(in));
                }
                return list;
            }
            case MAP: {
                int size = readSize(in);
                Map<Object, Object> map = new LinkedHashMap<>();
                for (int i = 0; i < size; i++) {
                    Object key = readValue(in);
                    map.put(key, readValue(in));
                }
                return map;
            }
            default:
                throw new IllegalArgumentException("Message corrupted: unknown type tag " + tag);
        }
    }

    private static byte[] readBytes(DataInputStream in) throws IOException {
        int length = readSize(in);
        if (length > in.available()) {
            throw new IllegalArgumentException("Message corrupted: length exceeds data");
        }
        byte[] data = new byte[length];
        in.readFully(data);
        return data;
    }

    private static int readSize(DataInputStream in) throws IOException {
        int size = in.readInt();
        if (size < 0) {
            throw new IllegalArgumentException("Message corrupted: negative size " + size);
        }
        return size;
    }
}
