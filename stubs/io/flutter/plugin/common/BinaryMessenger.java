// Stand-in for the Flutter engine's BinaryMessenger (the engine is not available here): called members only.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

/** Sends and receives binary messages on named channels between the platform and Dart sides. */
public interface BinaryMessenger {

    /** Sends {@code message} on {@code channel} without waiting for a reply. */
    void send(String channel, ByteBuffer message);

    /** Sends {@code message} on {@code channel}; {@code callback} (may be null) receives the reply. */
    void send(String channel, ByteBuffer message, BinaryReply callback);

    /** Registers {@code handler} for messages arriving on {@code channel}; null removes it. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    /** Handles an incoming binary message and answers it through {@code reply}. */
    interface BinaryMessageHandler {
        /** Called with the incoming message (may be null); must answer via {@code reply} once. */
        void onMessage(ByteBuffer message, BinaryReply reply);
    }

    /** Receives the binary answer to a message; a null buffer means "no answer". */
    interface BinaryReply {
        /** Delivers the reply, which may be null. */
        void reply(ByteBuffer reply);
    }
}
