// Stand-in for the glasses SDK's error for an unexpected enum value (the SDK is not available here).
package errors

class UnknownOrdinalException(val ordinal: Int) : IllegalStateException("Unknown ordinal $ordinal")
