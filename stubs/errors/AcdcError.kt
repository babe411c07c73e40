// Stand-in for the glasses SDK's companion-app registration errors (the SDK is not available here).
package errors

enum class AcdcError {
    FAILED_TO_BIND_TO_MWA_ACDC_SERVICE,
    SECURITY_EXCEPTION_UPON_BINDING_TO_MWA_ACDC_SERVICE,
    DEAD_OBJECT_EXCEPTION_UPON_BINDING_TO_MWA_ACDC_SERVICE,
    GENERIC_EXCEPTION_UPON_BINDING_TO_MWA_ACDC_SERVICE,
}
