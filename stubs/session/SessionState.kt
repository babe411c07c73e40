// Stand-in for the glasses SDK's session state holder (the SDK is not available here).
package session

class SessionState(val delegate: Any?)
