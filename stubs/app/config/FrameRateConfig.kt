// Stand-in for the glasses SDK's frame-rate setting (the SDK is not available here): nothing reads it.
package app.config

class FrameRateConfig(val value: Int)
