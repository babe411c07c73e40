/*
 * Provides two shared one-argument callbacks for link notifications, chosen by kind: kind 0 casts
 * its argument to LinkState and converts it to a string, while any other kind only casts it to
 * LeaseState; both return Unit.
 */
package app.device.session

import kotlin.jvm.internal.Lambda
import logging.LogConfig
import link.state.LinkState
import link.LeaseState as LinkUpdate

/**
 * Single-argument callbacks for device link notifications; [kind] selects the behaviour.
 */
internal class DeviceStateObserver(arity: Int, @JvmField val kind: Int) : Lambda<Any?>(arity), (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                val state = p1 as LinkState
                state.toString()
                LogConfig.level
                return Unit
            }
            else -> {
                // An argument of another type fails here with ClassCastException.
                p1 as LinkUpdate
                return Unit
            }
        }
    }

    companion object {
        @JvmField
        val LOG_STATE = DeviceStateObserver(1, 0)

        @JvmField
        val IGNORE_UPDATE = DeviceStateObserver(1, 1)
    }
}
