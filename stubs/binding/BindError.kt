// Stand-in for the glasses SDK's bind errors (the SDK is not available here).
package binding

enum class BindError { FAILED_TO_BIND, SECURITY_EXCEPTION_UPON_BIND_SERVICE }
