// Stand-in for the Flutter engine's MethodChannel (the engine is not available here): called members only.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A named channel for method calls over a {@link BinaryMessenger}. A call travels as the
 * {@link StandardMessageCodec} encoding of {@code [method, arguments]}; its answer is an
 * envelope {@code ["ok", value]} or {@code ["error", code, message, details]}, or a null
 * buffer for "not implemented".
 */
public class MethodChannel {

    private final BinaryMessenger messenger;
    private final String name;

    /** Creates a channel called {@code name} on {@code messenger}. */
    public MethodChannel(BinaryMessenger messenger, String name) {
        if (messenger == null || name == null) {
            throw new IllegalArgumentException("messenger and name must not be null");
        }
        this.messenger = messenger;
        this.name = name;
    }

    /** Installs {@code handler} for incoming calls on this channel; null removes the handler. */
    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : new IncomingCallHandler(handler));
    }

    /**
     * Sends a call of {@code method} with {@code arguments}; the decoded answer goes to
     * {@code callback} (which may be null when the answer is not wanted).
     */
    public void invokeMethod(String method, Object arguments, Result callback) {
        ByteBuffer message = encodeCall(method, arguments);
        messenger.send(name, message, callback == null ? null : reply -> deliverReply(reply, callback));
    }

    /** Handles method calls arriving on a {@link MethodChannel}. */
    public interface MethodCallHandler {
        /** Handles {@code call}; must answer through {@code result} exactly once. */
        void onMethodCall(MethodCall call, Result result);
    }

    /** Receives the outcome of a method call. */
    public interface Result {
        /** The call succeeded with {@code result} (may be null). */
        void success(Object result);

        /** The call failed. */
        void error(String errorCode, String errorMessage, Object errorDetails);

        /** The other side does not implement the method. */
        void notImplemented();
    }

    // ---- wire format helpers, shared with EventChannel ----

    static ByteBuffer encodeCall(String method, Object arguments) {
        return StandardMessageCodec.INSTANCE.encodeMessage(Arrays.asList(method, arguments));
    }

    /** Decodes a call message; throws IllegalArgumentException when it is not a valid call. */
    static MethodCall decodeCall(ByteBuffer message) {
        Object decoded = StandardMessageCodec.INSTANCE.decodeMessage(message);
        if (decoded instanceof List<?> list && list.size() == 2 && list.get(0) instanceof String method) {
            return new MethodCall(method, list.get(1));
        }
        throw new IllegalArgumentException("Method call corrupted");
    }

    static ByteBuffer encodeSuccessEnvelope(Object result) {
        return StandardMessageCodec.INSTANCE.encodeMessage(Arrays.asList("ok", result));
    }

    static ByteBuffer encodeErrorEnvelope(String code, String message, Object details) {
        List<Object> envelope = new ArrayList<>(4);
        envelope.add("error");
        envelope.add(code);
        envelope.add(message);
        envelope.add(details);
        return StandardMessageCodec.INSTANCE.encodeMessage(envelope);
    }

    private static void deliverReply(ByteBuffer reply, Result callback) {
        if (reply == null) {
            callback.notImplemented();
            return;
        }
        Object decoded;
        try {
            decoded = StandardMessageCodec.INSTANCE.decodeMessage(reply);
        } catch (IllegalArgumentException e) {
            callback.error("error", "Reply envelope corrupted: " + e.getMessage(), null);
            return;
        }
        if (decoded instanceof List<?> list && !list.isEmpty()) {
            Object kind = list.get(0);
            if ("ok".equals(kind) && list.size() == 2) {
                callback.success(list.get(1));
                return;
            }
            if ("error".equals(kind) && list.size() == 4
                    && (list.get(1) == null || list.get(1) instanceof String)
                    && (list.get(2) == null || list.get(2) instanceof String)) {
                callback.error((String) list.get(1), (String) list.get(2), list.get(3));
                return;
            }
        }
        callback.error("error", "Reply envelope corrupted", null);
    }

    /** Adapts a {@link MethodCallHandler} to the binary messenger. */
    private static final class IncomingCallHandler implements BinaryMessenger.BinaryMessageHandler {
        private final MethodCallHandler handler;

        IncomingCallHandler(MethodCallHandler handler) {
            this.handler = handler;
        }

        @Override
        public void onMessage(ByteBuffer message, BinaryMessenger.BinaryReply reply) {
            ReplyResult result = new ReplyResult(reply);
            MethodCall call;
            try {
                call = decodeCall(message);
            } catch (IllegalArgumentException e) {
                result.error("error", e.getMessage(), null);
                return;
            }
            try {
                handler.onMethodCall(call, result);
            } catch (RuntimeException e) {
                if (!result.tryClaim()) {
                    throw e; // already answered: nothing left to report the failure to
                }
                reply.reply(encodeErrorEnvelope("error", e.getMessage(), null));
            }
        }
    }

    /** A {@link Result} that encodes its single answer as an envelope and replies with it. */
    private static final class ReplyResult implements Result {
        private final BinaryMessenger.BinaryReply reply;
        private final AtomicBoolean submitted = new AtomicBoolean();

        ReplyResult(BinaryMessenger.BinaryReply reply) {
            this.reply = reply;
        }

        boolean tryClaim() {
            return submitted.compareAndSet(false, true);
        }

        private void claim() {
            if (!tryClaim()) {
                throw new IllegalStateException("Reply already submitted");
            }
        }

        @Override
        public void success(Object result) {
            ByteBuffer envelope = encodeSuccessEnvelope(result); // may throw before claiming
            claim();
            reply.reply(envelope);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            ByteBuffer envelope = encodeErrorEnvelope(errorCode, errorMessage, errorDetails);
            claim();
            reply.reply(envelope);
        }

        @Override
        public void notImplemented() {
            claim();
            reply.reply(null);
        }
    }
}
