// Stand-in for the glasses SDK's receive answer (the radio link is not available here).
package receive

enum class ReceiveResult { ACCEPTED, REJECTED }
