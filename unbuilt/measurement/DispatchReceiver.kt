/*
 * A single BroadcastReceiver type serves several owners. The kind is fixed at construction and
 * picks one branch of onReceive, and target is cast to whatever type that branch needs. Kind 0
 * belongs to a MeasurementService: it logs, then posts worker tasks for the measurement actions.
 * Kind 1 reports changed state to a StateMonitor, 3 hands work to an executor, 4 calls a callback,
 * 5 feeds parsed status to a listener, and 6 turns intent extras into a tracked event. Any other
 * kind routes to a StateTracker according to its type. A target of the wrong type fails at its
 * cast with ClassCastException.
 */
package measurement

import analytics.EventTracker
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import bluetooth.BluetoothWatcher
import callbacks.BroadcastCallback
import com.google.android.gms.internal.measurement.R3_2
import common.DispatchTask
import compare.StateCompare
import diagnostics.BluetoothDiagnostics
import host.TaskHost
import logging.LogProvider
import monitor.StateMonitor
import org.json.JSONException
import org.json.JSONObject
import reader.StateReader
import status.StatusListener
import status.StatusParser
import trackers.BatteryTracker
import trackers.ChargingTracker
import trackers.StateTracker
import trackers.StorageTracker
import java.util.concurrent.Executor

/**
 * One receiver for several owners; [kind] selects how a broadcast is handled for [target].
 */
class DispatchReceiver(@JvmField val target: Any, @JvmField val kind: Int) : BroadcastReceiver() {

    /**
     * This is the only typed constructor. Every other kind goes through the primary constructor
     * with an explicit kind.
     */
    constructor(service: MeasurementService) : this(target = service, kind = 0)

    override fun onReceive(context: Context?, intent: Intent?) {
        when (kind) {
            0 -> {
                val service = target as MeasurementService
                // A null intent only logs a warning and returns. No task is posted.
                if (intent == null) {
                    val logger = service.logger
                    MeasurementService.checkInitialized(logger)
                    logger.warn.log("App receiver called with null intent")
                    return
                }
                when (intent.action) {
                    null -> {
                        val logger = service.logger
                        MeasurementService.checkInitialized(logger)
                        logger.warn.log("App receiver called with null action")
                    }
                    "com.google.android.gms.measurement.TRIGGERS_AVAILABLE" -> {
                        // R3_2.a() runs for every triggers broadcast, even when the
                        // TRIGGER_NOTIFICATIONS flag then turns out to be disabled.
                        R3_2.a()
                        if (service.config.isEnabled(null, Flags.TRIGGER_NOTIFICATIONS)) {
                            val logger = service.logger
                            MeasurementService.checkInitialized(logger)
                            logger.verbose.log("App receiver notified triggers are available")
                            val worker = service.worker
                            MeasurementService.checkInitialized(worker)
                            // For triggers the posted TaskRunnable receives the service with code
                            // 6. The batches branch below passes this receiver with code 5
                            // instead.
                            worker.post(TaskRunnable(service, 6))
                        }
                    }
                    "com.google.android.gms.measurement.BATCHES_AVAILABLE" -> {
                        val logger = service.logger
                        MeasurementService.checkInitialized(logger)
                        logger.verbose.log("[sgtm] App Receiver notified batches are available")
                        val worker = service.worker
                        MeasurementService.checkInitialized(worker)
                        worker.post(TaskRunnable(this, 5))
                    }
                    else -> {
                        val logger = service.logger
                        MeasurementService.checkInitialized(logger)
                        logger.warn.log("App receiver called with unknown action")
                    }
                }
            }
            1 -> {
                val monitor = target as StateMonitor
                // The state is re-read from monitor.source on each broadcast, so repeated
                // broadcasts with no real change cause no callback.
                val state = StateReader.read(monitor.source)
                // Only report when the state actually changed
                if (!StateCompare.same(state, monitor.lastState)) {
                    // lastState is set before the listener runs, so a listener that reads
                    // monitor.lastState already sees the new value.
                    monitor.lastState = state
                    monitor.listener.onStateChanged(state)
                }
            }
            // Nothing runs on the receiving thread. DispatchTask 14 gets this receiver and the
            // context, and runs on the host's executor.
            3 -> {
                ((target as TaskHost).executor as Executor).execute(
                    DispatchTask(14, this, context),
                )
            }
            4 -> {
                val callback = target as BroadcastCallback
                callback.onBroadcast()
            }
            5 -> {
                // The sticky broadcast replayed at registration is skipped, so only changes that
                // arrive later reach listener.update.
                if (isInitialStickyBroadcast) {
                    return
                }
                val listener = target as StatusListener
                // The parse uses the listener's own options and current state, and its result
                // replaces what the listener holds through update.
                val result = StatusParser.parse(context, intent, listener.options, listener.state)
                listener.update(result)
            }
            6 -> {
                val params = JSONObject()
                // This branch requires a non-null intent. Without an event_args bundle, params
                // stays empty. A value that JSONObject.put rejects is dropped on its own, and the
                // remaining keys are still copied.
                val bundle = intent!!.getBundleExtra("event_args")
                if (bundle != null) {
                    val keys = bundle.keySet().iterator()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        try {
                            params.put(key, bundle.get(key))
                        } catch (e: JSONException) {
                            // ignore
                        }
                    }
                }
                // For example, event_name "open" becomes "$open". A missing extra produces
                // "$null", because a null string in a template prints as null.
                val name = "$" + intent.getStringExtra("event_name")
                (target as EventTracker).track(name, params)
            }
            else -> {
                val tracker = target as StateTracker
                // A type of 0 handles charging actions and 1 handles battery-level actions. Any
                // other value handles storage actions.
                when (tracker.type) {
                    0 -> {
                        // A null action returns before any state change. Unknown actions fall
                        // through every test and leave the tracker unchanged.
                        val action = intent!!.action ?: return
                        LogProvider.get()
                        val logId = ChargingTracker.logId
                        // Power-disconnected and discharging set false, while power-connected and
                        // charging set true.
                        if ("android.intent.action.ACTION_POWER_DISCONNECTED" == action) {
                            tracker.setState(false)
                        } else if ("android.os.action.DISCHARGING" == action) {
                            tracker.setState(false)
                        } else if ("android.os.action.CHARGING" == action) {
                            tracker.setState(true)
                        } else if ("android.intent.action.ACTION_POWER_CONNECTED" == action) {
                            tracker.setState(true)
                        }
                    }
                    1 -> {
                        if (intent!!.action == null) {
                            return
                        }
                        LogProvider.get()
                        val logId = BatteryTracker.logId
                        // BATTERY_OKAY sets true and BATTERY_LOW sets false. Other actions are
                        // ignored.
                        intent.action.let {
                            when (it) {
                                "android.intent.action.BATTERY_OKAY" -> tracker.setState(true)
                                "android.intent.action.BATTERY_LOW" -> tracker.setState(false)
                            }
                        }
                    }
                    else -> {
                        if (intent!!.action == null) {
                            return
                        }
                        LogProvider.get()
                        val logId = StorageTracker.logId
                        // DEVICE_STORAGE_LOW sets false and DEVICE_STORAGE_OK sets true. Other
                        // actions are ignored.
                        intent.action.let {
                            when (it) {
                                "android.intent.action.DEVICE_STORAGE_LOW" -> tracker.setState(false)
                                "android.intent.action.DEVICE_STORAGE_OK" -> tracker.setState(true)
                            }
                        }
                    }
                }
            }
        }
    }
}
