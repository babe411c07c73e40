// Stand-in for the Flutter engine's EventChannel (the engine is not available here): called members only.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A named channel that streams events from the platform side to a listener. The listener
 * sends method calls {@code ["listen", args]} / {@code ["cancel", args]} on the channel and
 * gets a success envelope (null) or an error envelope back. Events travel to the listener
 * as {@code ["ok", value]} or {@code ["error", code, message, details]} envelopes.
 */
public class EventChannel {

    private final BinaryMessenger messenger;
    private final String name;

    /** Creates a channel called {@code name} on {@code messenger}. */
    public EventChannel(BinaryMessenger messenger, String name) {
        if (messenger == null || name == null) {
            throw new IllegalArgumentException("messenger and name must not be null");
        }
        this.messenger = messenger;
        this.name = name;
    }

    /** Installs {@code handler} to serve listen/cancel requests; null removes it. */
    public void setStreamHandler(StreamHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : new IncomingStreamRequestHandler(handler));
    }

    /** Starts and stops the event stream on request of the listener. */
    public interface StreamHandler {
        /** A listener subscribed; emit events through {@code events} until cancelled. */
        void onListen(Object arguments, EventSink events);

        /** The listener unsubscribed; stop emitting events. */
        void onCancel(Object arguments);
    }

    /** Emits events to the listener; calls after cancellation are silently dropped. */
    public interface EventSink {
        /** Emits an event. */
        void success(Object event);

        /** Emits an error event. */
        void error(String errorCode, String errorMessage, Object errorDetails);
    }

    /** Serves listen/cancel calls and owns the sink of the current subscription. */
    private final class IncomingStreamRequestHandler implements BinaryMessenger.BinaryMessageHandler {
        private final StreamHandler handler;
        private final AtomicReference<ActiveSink> activeSink = new AtomicReference<>();

        IncomingStreamRequestHandler(StreamHandler handler) {
            this.handler = handler;
        }

        @Override
        public void onMessage(ByteBuffer message, BinaryMessenger.BinaryReply reply) {
            MethodCall call;
            try {
                call = MethodChannel.decodeCall(message);
            } catch (IllegalArgumentException e) {
                reply.reply(MethodChannel.encodeErrorEnvelope("error", e.getMessage(), null));
                return;
            }
            switch (call.method) {
                case "listen" -> onListen(call.arguments, reply);
                case "cancel" -> onCancel(call.arguments, reply);
                default -> reply.reply(null);
            }
        }

        private void onListen(Object arguments, BinaryMessenger.BinaryReply reply) {
            ActiveSink sink = new ActiveSink();
            ActiveSink previous = activeSink.getAndSet(sink);
            if (previous != null) {
                // A new listen replaces the old subscription: end the old one first.
                previous.deactivate();
                try {
                    handler.onCancel(null);
                } catch (RuntimeException e) {
                    System.err.println("EventChannel " + name + ": onCancel failed: " + e);
                }
            }
            try {
                handler.onListen(arguments, sink);
            } catch (RuntimeException e) {
                sink.deactivate();
                activeSink.compareAndSet(sink, null);
                reply.reply(MethodChannel.encodeErrorEnvelope("error", e.getMessage(), null));
                return;
            }
            reply.reply(MethodChannel.encodeSuccessEnvelope(null));
        }

        private void onCancel(Object arguments, BinaryMessenger.BinaryReply reply) {
            ActiveSink sink = activeSink.getAndSet(null);
            if (sink == null) {
                reply.reply(MethodChannel.encodeErrorEnvelope("error", "No active stream to cancel", null));
                return;
            }
            sink.deactivate();
            try {
                handler.onCancel(arguments);
            } catch (RuntimeException e) {
                reply.reply(MethodChannel.encodeErrorEnvelope("error", e.getMessage(), null));
                return;
            }
            reply.reply(MethodChannel.encodeSuccessEnvelope(null));
        }
    }

    /** The sink of one subscription; it stops sending once deactivated. */
    private final class ActiveSink implements EventSink {
        private final AtomicBoolean active = new AtomicBoolean(true);

        void deactivate() {
            active.set(false);
        }

        @Override
        public void success(Object event) {
            if (active.get()) {
                messenger.send(name, MethodChannel.encodeSuccessEnvelope(event));
            }
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            if (active.get()) {
                messenger.send(name, MethodChannel.encodeErrorEnvelope(errorCode, errorMessage, errorDetails));
            }
        }
    }
}
