// Stand-in for the glasses SDK's Bluetooth-state callback of the connection manager (the SDK is not
// available here): kind 20 hands the Bluetooth monitor's state to the connection manager.
package adapters

import session.ConnectionManager

class CallbackAdapter(val target: Any?, val kind: Int) : (Boolean) -> Unit {
    override fun invoke(available: Boolean) {
        (target as ConnectionManager).bluetoothAvailable.value = available
    }
}
