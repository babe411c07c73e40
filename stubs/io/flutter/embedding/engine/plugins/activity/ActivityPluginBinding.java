// Stand-in for the Flutter engine's ActivityPluginBinding (the engine is not available here): called members only.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

/** Gives an {@link ActivityAware} plugin access to its Activity. */
public interface ActivityPluginBinding {

    /** Returns the Activity the engine is attached to. */
    Activity getActivity();
}
