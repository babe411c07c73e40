// Stand-in for the glasses SDK's default factories that a stream session manager holds (session
// factory, device provider, id generator, ...; the SDK is not available here): nothing calls them here,
// so each is only its kind.
package app.provider

class Provider(val kind: Int)
