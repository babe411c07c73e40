// Stand-in for the Flutter engine's ActivityAware (the engine is not available here): called members only.
package io.flutter.embedding.engine.plugins.activity;

/** A plugin that wants to know about the Activity hosting the engine. */
public interface ActivityAware {

    /** The engine was attached to an Activity. */
    void onAttachedToActivity(ActivityPluginBinding binding);

    /** The Activity is being recreated for a configuration change. */
    void onDetachedFromActivityForConfigChanges();

    /** The recreated Activity is attached again after a configuration change. */
    void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding);

    /** The engine was detached from its Activity. */
    void onDetachedFromActivity();
}
