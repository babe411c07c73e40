// Stand-in for the glasses SDK's companion-app client options (the SDK is not available here).
package options

class ClientOptions(val kind: Int)
