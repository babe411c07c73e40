// Stand-in for the glasses SDK's Bluetooth-state callback of the connection manager (the SDK is not
// available here). Nothing in the tree says what the connection manager does with the monitor's
// state, so the callback takes it and does nothing with it; [kind] is the callback's variant.
package adapters

class CallbackAdapter(val target: Any?, val kind: Int) : (Boolean) -> Unit {
    override fun invoke(available: Boolean) {}
}
