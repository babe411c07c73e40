// Stand-in for the Flutter engine's FlutterPlugin (the engine is not available here): called members only.
package io.flutter.embedding.engine.plugins;

import android.content.Context;
import io.flutter.plugin.common.BinaryMessenger;

/** A plugin that the engine attaches and detaches. */
public interface FlutterPlugin {

    /** The plugin was added to an engine; set up channels here. */
    void onAttachedToEngine(FlutterPluginBinding binding);

    /** The plugin was removed from the engine; release resources here. */
    void onDetachedFromEngine(FlutterPluginBinding binding);

    /** What the engine hands to a plugin: the application context and the messenger. */
    class FlutterPluginBinding {
        private final Context applicationContext;
        private final BinaryMessenger binaryMessenger;

        /** Creates a binding for the given context (may be null off-device) and messenger. */
        public FlutterPluginBinding(Context applicationContext, BinaryMessenger binaryMessenger) {
            this.applicationContext = applicationContext;
            this.binaryMessenger = binaryMessenger;
        }

        /** Returns the application context. */
        public Context getApplicationContext() {
            return applicationContext;
        }

        /** Returns the messenger that talks to the Dart side. */
        public BinaryMessenger getBinaryMessenger() {
            return binaryMessenger;
        }
    }
}
