// Stand-in for the Flutter engine's LoopbackMessenger (the engine is not available here): called members only.
package io.flutter.embedding.engine;

import io.flutter.plugin.common.BinaryMessenger;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An in-process pair of connected messengers standing in for the engine's message
 * transport: {@link #platform()} is given to plugins, {@link #dart()} is used by the
 * host's "Dart" code. A message sent on one end is delivered synchronously, on the calling
 * thread, to the handler the other end registered for that channel; the handler's reply
 * goes back to the sender's callback. Without such a handler the reply is null. Every
 * buffer handed over is a duplicate rewound to position 0.
 */
public final class LoopbackMessenger {

    private final End platform = new End();
    private final End dart = new End();

    /** Creates a connected pair of ends. */
    public LoopbackMessenger() {
        platform.peer = dart;
        dart.peer = platform;
    }

    /** Returns the end given to plugins. */
    public BinaryMessenger platform() {
        return platform;
    }

    /** Returns the end used by the host's "Dart" code. */
    public BinaryMessenger dart() {
        return dart;
    }

    /** Returns a view of {@code buffer} that reads from position 0, or null for null. */
    private static ByteBuffer handOver(ByteBuffer buffer) {
        if (buffer == null) {
            return null;
        }
        ByteBuffer view = buffer.duplicate();
        view.rewind();
        return view;
    }

    /** One end of the pair; both ends behave identically. */
    private static final class End implements BinaryMessenger {
        private final Map<String, BinaryMessageHandler> handlers = new ConcurrentHashMap<>();
        private End peer;

        @Override
        public void send(String channel, ByteBuffer message) {
            send(channel, message, null);
        }

        @Override
        public void send(String channel, ByteBuffer message, BinaryReply callback) {
            BinaryMessageHandler handler = peer.handlers.get(channel);
            if (handler == null) {
                if (callback != null) {
                    callback.reply(null);
                }
                return;
            }
            handler.onMessage(handOver(message), reply -> {
                if (callback != null) {
                    callback.reply(handOver(reply));
                }
            });
        }

        @Override
        public void setMessageHandler(String channel, BinaryMessageHandler handler) {
            if (handler == null) {
                handlers.remove(channel);
            } else {
                handlers.put(channel, handler);
            }
        }
    }
}
