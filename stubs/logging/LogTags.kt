// Stand-in for the glasses SDK's log settings (the SDK is not available here).
package logging

object LogTags {
    @JvmField
    var logLevel = 0
}
