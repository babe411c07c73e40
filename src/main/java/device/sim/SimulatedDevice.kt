/*
 * Simulates a wearable link whose status follows two inputs: whether leases exist and whether the
 * linked flag is set. Data received on either of its two connections is queued and later forwarded
 * to the opposite connection on a single-threaded task executor. acquireLease records a lease and
 * calls updateSimulatedState, which moves the status through setState, and setState notifies
 * stateListeners on each change. Receive callbacks queue only while the status is LOW, MEDIUM or
 * HIGH, and drainQueue stops forwarding once it leaves those. Status changes and lease bookkeeping
 * run under lock.
 */
package device.sim

import app.device.session.DeviceStateObserver
import app.input.DeferredTask
import com.facebook.wearable.datax.Connection
import executor.TaskExecutors
import link.DeviceIdentity
import link.DeviceLease
import link.LeaseState
import link.LinkStatus
import link.Severity
import link.StatusInfo
import link.lease.NamedLease
import link.lease.Lease
import link.state.LinkState
import logging.AppLog
import threading.RejectionPolicy
import java.nio.Buffer
import java.nio.ByteBuffer
import java.util.UUID
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.random.Random

class SimulatedDevice(
    deviceName: String,
) {
    /**
     * Monitor for setState, acquireLease and updateSimulatedState. It is reentrant, so the nested
     * setState calls in updateSimulatedState do not block.
     */
    val lock: Any = Any()

    /**
     * A random UUID and 16 random bytes per instance, so every device has a distinct identity.
     */
    val deviceInfo: DeviceIdentity =
        DeviceIdentity(
            name = deviceName,
            id = UUID.randomUUID(),
            rawId = Random.nextBytes(ByteArray(16)),
        )

    /**
     * Renames the JVM setter so it does not clash with the member function setState(LinkState).
     */
    @set:JvmName("assignState")
    var state: LinkState =
        LinkState(
            status = LinkStatus.DISCONNECTED,
            info =
                StatusInfo(
                    statusCode = 1000,
                    message = "The initial link state upon MetaWearable creation in ACDC.",
                    severity = Severity.NORMAL,
                ),
        )
    /**
     * setState iterates a copy, so a listener may add or remove listeners while it is being
     * called.
     */
    val stateListeners = mutableListOf<Function2<LinkStatus, StatusInfo, Unit>>()

    /**
     * Keyed by the random UUID each lease is created with. A non-empty map is one of the two
     * conditions for connecting.
     */
    val leases = mutableMapOf<UUID, Lease>()
    /**
     * Once true, acquireLease stores nothing.
     */
    val leaseClosed = AtomicBoolean(false)

    /**
     * Filled by enqueueMessage and emptied by drainQueue. Its default capacity makes offer succeed
     * in practice.
     */
    val incomingQueue: LinkedBlockingQueue<TimedBuffer> = LinkedBlockingQueue<TimedBuffer>()

    /**
     * True while a drain is scheduled or running.
     */
    val processing = AtomicBoolean(false)
    /**
     * Must be true, together with a held lease, for updateSimulatedState to connect.
     */
    var linked = false

    /**
     * Each pool has a single thread. allowCoreThreadTimeOut lets that thread end after 120 seconds
     * idle.
     */
    val executors =
        run {
            val taskQueue = LinkedBlockingDeque<Runnable>()
            val taskExecutor =
                ThreadPoolExecutor(
                    1,
                    1,
                    120L,
                    TimeUnit.SECONDS,
                    taskQueue,
                    RejectionPolicy.FIRST,
                )
            taskExecutor.allowCoreThreadTimeOut(true)
            val callbackQueue = LinkedBlockingDeque<Runnable>()
            val callbackExecutor =
                ThreadPoolExecutor(
                    1,
                    1,
                    120L,
                    TimeUnit.SECONDS,
                    callbackQueue,
                    RejectionPolicy.SECOND,
                )
            callbackExecutor.allowCoreThreadTimeOut(true)
            TaskExecutors(taskExecutor, callbackExecutor)
        }

    val primaryConnection = Connection(ReceiveCallback(1, this))

    val secondaryConnection = Connection(ReceiveCallback(0, this))

    /** The phone's end of the link; the glasses' services sit on [secondaryConnection]. */
    val connection: Connection get() = primaryConnection
    companion object {
        fun enqueueMessage(
            device: SimulatedDevice,
            header: ByteBuffer,
            data: ByteBuffer,
            isPrimary: Boolean,
        ) {
            // Copies the remaining bytes of header, then data, into one buffer. A 4-byte header
            // and 10 bytes of data give capacity 14, and flip then exposes positions 0 to 14.
            val combined =
                ByteBuffer
                    .allocateDirect(header.remaining() + data.remaining())
                    .put(header)
                    .put(data)
            (combined as Buffer).flip()
            device.incomingQueue.offer(TimedBuffer(combined, isPrimary))
        }

        /**
         * Forwards queued messages in arrival order until the queue is empty or the status leaves
         * LOW, MEDIUM and HIGH. Messages still queued at that point stay queued.
         */
        fun drainQueue(device: SimulatedDevice) {
            while (device.incomingQueue.isNotEmpty() && listOf(LinkStatus.LOW, LinkStatus.MEDIUM, LinkStatus.HIGH).contains(device.state.status)) {
                // Ends the loop if the queue emptied between the check and the poll.
                val message = device.incomingQueue.poll() ?: break
                // An exception is logged and the loop carries on with the next message.
                try {
                    val connection = if (message.primary) device.primaryConnection else device.secondaryConnection
                    connection.d(message.buffer)
                } catch (e: Exception) {
                    AppLog.error("FakeLinkedDeviceImpl", "Error processing message", e)
                }
            }
            // The drain is over, so the next message schedules a new one; a message queued after
            // the loop's last check is drained here.
            device.processing.set(false)
            if (device.incomingQueue.isNotEmpty() && listOf(LinkStatus.LOW, LinkStatus.MEDIUM, LinkStatus.HIGH).contains(device.state.status) &&
                device.processing.compareAndSet(false, true)) {
                drainQueue(device)
            }
        }
    }

    /**
     * Only a change of status is applied. A new state with the same status but different info is
     * dropped, and listeners are not called.
     */
    fun setState(newState: LinkState) {
        synchronized(lock) {
            if (state.status != newState.status) {
                state = newState
                stateListeners.toList().forEach { it(newState.status, newState.info) }
            }
        }
    }

    fun acquireLease(): DeviceLease =
        synchronized(lock) {
            // Once leases are closed, returns a NamedLease with a no-op callback and stores
            // nothing.
            if (leaseClosed.get()) return@synchronized NamedLease("linkLeases", EmptyCallback)
            // Stored before updateSimulatedState runs, so the new lease counts toward connecting.
            val identifier = UUID.randomUUID()
            val callback = DeferredTask(15, this, identifier)
            val newLease = Lease(identifier, callback)
            leases[identifier] = newLease
            DeviceStateObserver.IGNORE_UPDATE.invoke(LeaseState.ACTIVE)
            updateSimulatedState()
            return@synchronized newLease
        }

    fun updateSimulatedState() {
        synchronized(lock) {
            // With one lease held and linked false, shouldConnect is false and the status does not
            // rise.
            val hasLeases = leases.isNotEmpty()

            val shouldConnect = hasLeases && linked

            val connectingInfo =
                StatusInfo(
                    statusCode = 1010,
                    message = "Simulated connecting",
                    severity = Severity.NORMAL,
                )

            val connectedInfo =
                StatusInfo(
                    statusCode = 1016,
                    message = "Simulated connected",
                    severity = Severity.NORMAL,
                )

            val disconnectedInfo =
                StatusInfo(
                    statusCode = 1014,
                    message = "Socket was simulated to close",
                    severity = Severity.NORMAL,
                )

            // From DISCONNECTED with a lease held and linked set, listeners see CONNECTING and
            // then LOW.
            when (state.status) {
                // These statuses are left unchanged.
                LinkStatus.UNKNOWN, LinkStatus.CONNECTING, LinkStatus.DISCONNECTING -> {}
                LinkStatus.DISCONNECTED -> {
                    if (shouldConnect) {
                        setState(LinkState(LinkStatus.CONNECTING, connectingInfo))
                        setState(LinkState(LinkStatus.LOW, connectedInfo))
                    }
                }
                // LOW can only drop to DISCONNECTED, never move up.
                LinkStatus.LOW -> {
                    if (!shouldConnect) {
                        setState(LinkState(LinkStatus.DISCONNECTED, disconnectedInfo))
                    }
                }
                // With the link still wanted, MEDIUM or HIGH falls back to LOW. Otherwise it goes
                // straight to DISCONNECTED.
                LinkStatus.MEDIUM, LinkStatus.HIGH -> {
                    if (shouldConnect) {
                        setState(LinkState(LinkStatus.LOW, connectedInfo))
                    } else {
                        setState(LinkState(LinkStatus.DISCONNECTED, disconnectedInfo))
                    }
                }
            }
        }
    }

}
