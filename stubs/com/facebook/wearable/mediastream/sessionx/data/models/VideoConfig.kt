// Stand-in for the glasses' media pipeline video configuration (the native library is not available
// here): the layer strings that StreamController builds.
package com.facebook.wearable.mediastream.sessionx.data.models

/**
 * Comma-separated layers: a leading 0, then width, height, rate and bitrate per layer, the top
 * layer without a bitrate.
 */
data class VideoConfig(val mainConfig: String, val sdConfig: String)
