// Stand-in for the glasses' media pipeline session configuration (the native library is not available
// here): what a stream session is created with.
package com.facebook.wearable.mediastream.sessionx.data.models

/** The session reads [videoConfig] when it connects; StreamController sets it before that. */
class SessionConfigs {
    var videoConfig: VideoConfig? = null
}
