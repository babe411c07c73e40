/*
 * Holds four untyped slots (holder, store, callback, config) whose meaning depends on how the
 * instance was built. Each method casts the slots to the types its own task needs. The tasks cover
 * EGL context handling, Bluetooth and Wi-Fi connectivity tracking, weighted endpoint selection
 * with timed exclusions, AES-GCM and video-spec builders, and camera zoom cropping with a pending
 * completer. They also cover action-mode wrapping, WorkManager SystemIdInfo access, a dependency
 * factory and analytics event parameters. Calling a method on an instance whose slots were filled
 * for a different task ends in a ClassCastException or NullPointerException.
 */
package app.core3

import actionmode.ActionModeCallback
import actionmode.ActionModeWrapper
import actionmode.CompatActionMode
import analytics.AnalyticsEvent
import analytics.AnalyticsRecord
import analytics.EventStore
import analytics.RetrySendTask
import analytics.StoreOperation
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.pm.PackageInfo
import android.database.Cursor
import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.TotalCaptureResult
import android.opengl.EGL14
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLSurface
import android.os.Message
import android.os.SystemClock
import android.util.Pair
import android.util.Range
import android.util.SparseArray
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.Surface
import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkDatabase_Impl
import applog.AppLogger
import arraymaps.CompactMap
import arraymaps.HashArrayMap
import arraymaps.SmallArrayMap
import backends.BackendLookup
import camera.DeviceQuirk
import camera.UseCaseConfigFactory
import cameracore.CameraRepository
import characteristics.CharacteristicsSource
import checks.Guard
import collect.ArrayFrozenList
import collect.FrozenList
import collect.IterableUtils
import com.google.android.gms.internal.measurement.A2_2
import com.google.android.gms.internal.measurement.C1_2
import com.google.android.gms.internal.measurement.g_2
import com.google.android.gms.internal.measurement.i0_2
import com.google.android.gms.internal.measurement.m_2
import com.google.android.gms.internal.measurement.n_2
import com.google.android.gms.internal.measurement.o_2
import com.google.android.gms.internal.measurement.t4_2
import com.google.android.gms.internal.measurement.t_2
import com.google.firebase.messaging.w_2
import comparators.IndexedComparator
import connectivity.ConnectionEvent
import connectivity.ConnectionState
import connectivity.DeviceConnectionHistory
import coordination.CameraCoordinator
import crypto.AesGcmSettings
import crypto.AesGcmVariant
import cursors.CursorColumns
import dbutil.DbQueries
import di.InstanceFactory
import endpoints.AnalyticsConfig
import errors.CancelledOperationException
import eval.StatementEvaluator
import future.ResultCompleter
import inject.ObjectProvider
import io.flutter.embedding.engine.FlutterJNI
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URI
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateException
import java.util.Collections
import java.util.Locale
import java.util.Objects
import java.util.Random
import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingDeque
import kotlin.collections.CollectionsKt
import kotlin.collections.u_2
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import lambdas.CapturingLambda
import logging.LogConfig
import menuitems.CompatMenuItem
import menus.BaseMenu
import menus.MenuItemWrapper
import menus.MenuWrapper
import messaging.MessageDispatchTask
import nativeloader.LibraryLocator
import org.json.JSONArray
import org.json.JSONObject
import persistence.EventStorage
import requests.RequestOptionsBuilder
import scheduling.DispatchScheduler
import scheduling.UploadScheduler
import secure.SecureStoreProvider
import settings.SettingsBundle
import signing.SignerSet
import streaming.EndpointCandidate
import tracing.TraceTarget
import video.QualityChooser
import video.VideoEncodingSpec
import zoom.ZoomStrategy

class ServiceHelper : AnalyticsEvent, InstanceFactory, ZoomStrategy, ActionModeCallback, DeviceQuirk {

    @JvmField
    var holder: Any? = null

    @JvmField
    var store: Any? = null

    @JvmField
    var callback: Any? = null

    @JvmField
    var config: Any? = null

    /**
     * Stores the four values unchanged, so every later cast depends on the caller passing objects
     * of the types the chosen methods expect.
     */
    constructor(holder: Any?, store: Any?, callback: Any?, config: Any?) {
        this.holder = holder
        this.store = store
        this.callback = callback
        this.config = config
    }

    /**
     * Any variant not listed falls to the else branch, which fills holder, store and callback and
     * leaves config null.
     */
    constructor(variant: Int) {
        when (variant) {
            9 -> {
                // This variant keeps no state.
            }
            // Empty maps for each slot; store is keyed by int through SparseArray, while the
            // others take object keys.
            10 -> {
                this.holder = CompactMap(0)
                this.store = SparseArray<Any>()
                this.callback = HashArrayMap(null)
                this.config = CompactMap(0)
            }
            // Builds the state executeStatements reads. holder is the t_2 evaluator, and callback
            // is the w_2 built around it, on which require and runtime.counter are registered.
            // store is what callback's V returns, and config is the A2_2 whose map gets the
            // internal.platform entry.
            15 -> {
                val evaluator = t_2(0)
                this.holder = evaluator
                val w = w_2(null, evaluator)
                this.callback = w
                this.store = w.V()
                val a2 = A2_2(1)
                this.config = a2
                w.X("require", t4_2(a2))
                val d1 = i0_2.d
                (a2.a as HashMap<Any?, Any?>).put("internal.platform", d1)
                w.X("runtime.counter", g_2(0.0))
            }
            // Prepares selectCandidate and filterAvailable. holder maps excluded locations to
            // expiry times and store does the same for excluded priorities. callback caches picks
            // per top-priority group, and config is the random source.
            21 -> {
                val random = Random()
                this.callback = HashMap<List<Pair<String, Int>>, EndpointCandidate>()
                this.config = random
                this.holder = HashMap<Any?, Long>()
                this.store = HashMap<Any?, Long>()
            }
            // holder is a plain lock object shared by the connectivity methods, and store keeps
            // one history per device address in first-seen order. callback holds the Bluetooth
            // state and config the Wi-Fi state, both starting at UNKNOWN. The read-only views
            // built here are not kept.
            24 -> {
                this.holder = Any()
                this.store = LinkedHashMap<String, DeviceConnectionHistory>()
                val b = ConnectionState.UNKNOWN
                val x1 = MutableStateFlow(b)
                this.callback = x1
                x1.asStateFlow()
                val x2 = MutableStateFlow(b)
                this.config = x2
                x2.asStateFlow()
            }
            else -> {
                val primaryLocator = LibraryLocator()
                val secondaryLocator = LibraryLocator()
                this.holder = HashSet<Any>()
                this.store = primaryLocator
                this.callback = secondaryLocator
            }
        }
    }

    constructor(
        cameraRepository: CameraRepository,
        cameraCoordinator: CameraCoordinator,
        useCaseConfigFactory: UseCaseConfigFactory,
        streamSpecsCalculator: StreamSpecsCalculator
    ) {
        this.holder = cameraRepository
        this.store = cameraCoordinator
        this.callback = useCaseConfigFactory
        this.config = streamSpecsCalculator
    }

    /**
     * A null source becomes the shared empty list, so holder is never null after this constructor.
     */
    constructor(source: ArrayFrozenList?, calculator: StreamSpecsCalculator, listSource: ListSource, options: SettingsBundle) {
        this.holder = if (source != null) FrozenList.copyOf(source) else {
            FrozenList.EMPTY_ITERATOR
            ArrayFrozenList.EMPTY
        }
        this.store = calculator
        this.callback = listSource
        this.config = options
    }

    /**
     * Leaves all four slots null. The AES-GCM builder methods use this null to report a setting as
     * not set.
     */
    constructor()

    /**
     * Formatting with Locale.US keeps number formats independent of the device language. The
     * message is always formatted but only passed on when config is non-null.
     */
    fun logFormatted(format: String, vararg args: Any?) {
        val message = String.format(Locale.US, format, *args)
        if ((config as TraceTarget?) != null) {
            FlutterJNI.a(message)
        }
    }

    /**
     * holder must be the display, store the context and callback the surface. The same surface is
     * used for both drawing and reading.
     */
    fun makeEglCurrent() {
        val surface = callback as EGLSurface
        if (!EGL14.eglMakeCurrent(holder as EGLDisplay, surface, surface, store as EGLContext)) {
            throw RuntimeException("eglMakeCurrent failed")
        }
    }

    /**
     * Detaches whatever context is current on this thread; the display, context and surface stay
     * alive for a later makeEglCurrent.
     */
    fun releaseEglCurrent() {
        if (!EGL14.eglMakeCurrent(holder as EGLDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)) {
            throw RuntimeException("eglMakeCurrent failed")
        }
    }

    /**
     * Locks on holder, so it requires the variant-24 state. A device's history is created on its
     * first event, and later events for the same address reuse it.
     */
    fun onDeviceEventPrimary(device: BluetoothDevice, event: ConnectionEvent) {
        synchronized(holder!!) {
            val map = store as LinkedHashMap<String, DeviceConnectionHistory>
            val key = device.address
            var snapshot = map[key]
            if (snapshot == null) {
                snapshot = DeviceConnectionHistory(device.address)
                map[key] = snapshot
            }
            snapshot.recordPrimary(event)
        }
    }

    /**
     * Same lookup-or-create under the same lock as onDeviceEventPrimary, but records the event as
     * secondary.
     */
    fun onDeviceEventSecondary(device: BluetoothDevice, event: ConnectionEvent) {
        synchronized(holder!!) {
            val map = store as LinkedHashMap<String, DeviceConnectionHistory>
            val key = device.address
            var snapshot = map[key]
            if (snapshot == null) {
                snapshot = DeviceConnectionHistory(device.address)
                map[key] = snapshot
            }
            snapshot.recordSecondary(event)
        }
    }

    /**
     * Logging and assignment happen under the shared lock, so the logged previous state is the one
     * actually replaced. Setting a value equal to the current one leaves the flow without a new
     * emission.
     */
    fun onBluetoothStateChanged(newEvent: ConnectionState) {
        synchronized(holder!!) {
            AppLogger.shared.info(
                "ConnectivityIndicator",
                "Bluetooth system state changed from ${(callback as MutableStateFlow<ConnectionState>).value} to $newEvent"
            )
            (callback as MutableStateFlow<ConnectionState>).value = newEvent
        }
    }

    /**
     * Wi-Fi counterpart of onBluetoothStateChanged; it writes the flow in config instead of
     * callback.
     */
    fun onWifiStateChanged(newEvent: ConnectionState) {
        synchronized(holder!!) {
            AppLogger.shared.info(
                "ConnectivityIndicator",
                "Wi-Fi system state changed from ${(config as MutableStateFlow<ConnectionState>).value} to $newEvent"
            )
            (config as MutableStateFlow<ConnectionState>).value = newEvent
        }
    }

    /**
     * The surface and context are destroyed before the thread is released and the display
     * terminated. The destroy calls are skipped when the display is already EGL_NO_DISPLAY.
     */
    fun releaseEgl() {
        if (!Objects.equals(holder as EGLDisplay?, EGL14.EGL_NO_DISPLAY)) {
            EGL14.eglDestroySurface(holder as EGLDisplay, callback as EGLSurface)
            EGL14.eglDestroyContext(holder as EGLDisplay, store as EGLContext)
            EGL14.eglReleaseThread()
            EGL14.eglTerminate(holder as EGLDisplay)
        }
        (config as Surface).release()
        // Resetting to the EGL sentinel values makes the display check above skip the destroy
        // calls on a later pass.
        holder = EGL14.EGL_NO_DISPLAY
        store = EGL14.EGL_NO_CONTEXT
        callback = EGL14.EGL_NO_SURFACE
        config = null
    }

    // Picks a candidate of the best priority, weighted at random, and keeps the pick per group.
    fun selectCandidate(candidates: List<EndpointCandidate>): EndpointCandidate? {
        val available = filterAvailable(candidates)
        // With zero or one usable candidate there is nothing to weigh, so the result is null or
        // that single candidate, and nothing is cached.
        if (available.size < 2) {
            return IterableUtils.getFirst(available, null) as EndpointCandidate?
        }
        // The scan below relies on this sort placing every candidate that shares available[0]'s
        // priority at the front.
        Collections.sort(available, IndexedComparator(17))
        val topGroup = ArrayList<Pair<String, Int>>()
        var pickIndex = 0
        val topPriority = available[0].priority
        var position = 0
        // Collects the leading run of equal priority. For priorities [1,1,2] the group holds the
        // first two entries and the scan stops at index 2. If that run is only one entry long,
        // available[0] is returned without caching. If every candidate shares the priority, the
        // loop ends with all of them in the group.
        while (position < available.size) {
            val candidate = available[position]
            if (topPriority == candidate.priority) {
                topGroup.add(Pair(candidate.serviceLocation, candidate.weight))
                position++
                continue
            }
            if (topGroup.size == 1) {
                return available[0]
            }
            break
        }
        // The cache key is the group's list of (location, weight) pairs. Pair compares by its
        // components, so a group with the same content gets the earlier pick back instead of a new
        // random one.
        val selections = callback as HashMap<List<Pair<String, Int>>, EndpointCandidate>
        val cached = selections[topGroup]
        if (cached == null) {
            val group = available.subList(0, topGroup.size)
            var totalWeight = 0
            for (index in group.indices) {
                totalWeight += group[index].weight
            }
            // Random.nextInt throws IllegalArgumentException when totalWeight is zero or negative,
            // for example when every weight in the group is 0.
            val target = (config as Random).nextInt(totalWeight)
            var cumulativeWeight = 0
            var chosen: EndpointCandidate
            // Walks cumulative weights until target falls below them. With weights 3 and 1 the
            // total is 4: a target of 0, 1 or 2 picks the first candidate (cumulative 3), and 3
            // picks the second (cumulative 4). The last-element fallback applies only if the walk
            // runs off the end.
            while (true) {
                if (pickIndex >= group.size) {
                    chosen = IterableUtils.getLast(group) as EndpointCandidate
                    break
                }
                chosen = group[pickIndex]
                cumulativeWeight += chosen.weight
                if (target < cumulativeWeight) {
                    break
                }
                pickIndex++
            }
            selections[topGroup] = chosen
            return chosen
        }
        return cached
    }

    /**
     * Moves every message waiting in the callback deque into one list and appends the new message,
     * so queued and new messages are handed over together. A new scope is built on holder's
     * context for each call.
     */
    fun sendMessage(messageCode: Int) {
        val messages = ArrayList<Message>()
        (callback as LinkedBlockingDeque<Message>).drainTo(messages)
        val message = Message.obtain(null, messageCode, 0, 0)
        messages.add(message)
        CoroutineScope(holder as CoroutineContext).launch(block = MessageDispatchTask(this, messages))
    }

    /**
     * Only 12- and 16-byte IVs pass; anything else throws before store changes.
     */
    @Throws(GeneralSecurityException::class)
    fun setIvSizeBytes(ivSize: Int) {
        if (ivSize != 12 && ivSize != 16) {
            throw GeneralSecurityException(
                String.format("Invalid IV size in bytes %d; acceptable values have 12 or 16 bytes", ivSize)
            )
        }
        store = ivSize
    }

    /**
     * Only AES key sizes of 16, 24 or 32 bytes are accepted into holder.
     */
    @Throws(InvalidAlgorithmParameterException::class)
    fun setKeySizeBytes(keySize: Int) {
        if (keySize != 16 && keySize != 24 && keySize != 32) {
            throw InvalidAlgorithmParameterException(
                String.format("Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported", keySize)
            )
        }
        holder = keySize
    }

    /**
     * Sets the tag size to 16 bytes; buildAesGcmSettings fails until this or a direct assignment
     * fills callback.
     */
    fun setDefaultTagSize() {
        callback = 16
    }

    /**
     * Evaluates the statements in order and runs Guard.check on callback after each one. Results
     * of type o_2 or m_2 are passed through holder's c together with environment. Only the last
     * result is returned, and with no statements the result is n_2.o.
     */
    fun executeStatements(environment: w_2, vararg statements: C1_2): n_2 {
        var result = n_2.o
        for (stmt in statements) {
            result = StatementEvaluator.evaluate(stmt)
            Guard.check(callback as w_2)
            if (result is o_2 || result is m_2) {
                result = (holder as t_2).c(environment, result)
            }
        }
        return result
    }

    /**
     * Completes the pending zoom request once a capture reports the crop region that setZoomRatio
     * asked for. Both slots are then cleared, so the completer fires only once. A result without a
     * request has a null region and never matches.
     */
    override fun onCaptureResult(result: TotalCaptureResult) {
        if ((callback as ResultCompleter?) != null) {
            val request = result.request
            val cropRegion = request?.get(CaptureRequest.SCALER_CROP_REGION)
            val callbackRegion = config as Rect?
            if (callbackRegion != null && callbackRegion == cropRegion) {
                (callback as ResultCompleter).complete(null)
                callback = null
                config = null
            }
        }
    }

    /**
     * Centres a crop of the active array scaled down by ratio. For a 4000x3000 array and a ratio
     * of 2, the crop is 2000x1500 at offset (1000, 750), giving Rect(1000, 750, 3000, 2250); a
     * ratio of 1 gives the full array. Any earlier completer is failed before the new one replaces
     * it.
     */
    override fun setZoomRatio(ratio: Float, completer: ResultCompleter) {
        val cropRect = (holder as CharacteristicsSource).get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE) as Rect
        val cropWidth = cropRect.width() / ratio
        val cropHeight = cropRect.height() / ratio
        val offsetX = (cropRect.width() - cropWidth) / 2.0f
        val offsetY = (cropRect.height() - cropHeight) / 2.0f
        store = Rect(offsetX.toInt(), offsetY.toInt(), (offsetX + cropWidth).toInt(), (offsetY + cropHeight).toInt())
        val pending = callback as ResultCompleter?
        pending?.fail(CancelledOperationException("There is a new zoomRatio being set"))
        config = store as Rect
        callback = completer
    }

    /**
     * store must be the Context and config a map that caches one MenuWrapper per menu, so repeated
     * prepare calls hand the callback the same wrapper instance.
     */
    override fun onPrepareActionMode(mode: CompatActionMode, menu: BaseMenu): Boolean {
        val wrapper = getOrCreateActionModeWrapper(mode)
        val menuMap = config as SmallArrayMap

        var cached = menuMap.get(menu) as Menu?
        if (cached == null) {
            cached = MenuWrapper(store as Context, menu)
            menuMap.put(menu, cached)
        }
        return (holder as ActionMode.Callback).onPrepareActionMode(wrapper, cached)
    }

    /**
     * The result is clamped to at least 1: null or 0.5 both give 1.0, and 4.0 stays 4.0.
     */
    override fun getMaxZoom(): Float {
        val maxZoom = (holder as CharacteristicsSource).get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM) as Float?
        return if (maxZoom == null) 1.0f else if (maxZoom < 1.0f) 1.0f else maxZoom
    }

    override fun getMinZoom(): Float = 1.0f

    /**
     * Returns the crop set by setZoomRatio, or the full active array when no zoom is set or after
     * resetZoom.
     */
    override fun getCropSensorRegion(): Rect =
        store as Rect? ?: (holder as CharacteristicsSource).get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE) as Rect

    /**
     * Adds a crop option only while a zoom crop is held; after resetZoom store is null and the
     * request keeps its default crop.
     */
    override fun addRequestOption(builder: RequestOptionsBuilder) {
        val region = store as Rect?
        if (region != null) {
            builder.setCaptureRequestOption(CaptureRequest.SCALER_CROP_REGION, region)
        }
    }

    /**
     * Each call resolves all four providers again and builds a new DispatchScheduler; nothing is
     * cached here.
     */
    override fun get(): Any {
        val executor  = ((holder as ObjectProvider).get()) as Executor
        val scheduler = ((store as ObjectProvider).get()) as BackendLookup
        val clock     = ((callback as SecureStoreProvider).get()) as UploadScheduler
        val clazz     = ((config as ObjectProvider).get()) as EventStorage

        return DispatchScheduler(executor, scheduler, clock, clazz)
    }

    /**
     * Goes through getOrCreateActionModeWrapper like the other callbacks, so a mode never seen
     * before gets a wrapper added to the list before destruction is reported.
     */
    override fun onDestroyActionMode(mode: CompatActionMode) {
        val wrapper = getOrCreateActionModeWrapper(mode)
        (holder as ActionMode.Callback).onDestroyActionMode(wrapper)
    }

    /**
     * Only non-null slots become entries, in the order shown, so the map can have anywhere from
     * zero to four keys.
     */
    override fun toParams(): Map<String, Any> {
        val map = LinkedHashMap<String, Any>()
        (holder as String?)?.let { map["device_soc_build_version"] = it }
        (store as Boolean?)?.let { map["has_permission"] = it }
        (callback as String?)?.let { map["permission"] = it }
        (config as Boolean?)?.let { map["success"] = it }
        return map
    }

    /**
     * Clears the crop and the expected region, and fails any pending zoom completer so its waiter
     * does not hang.
     */
    override fun resetZoom() {
        config = null
        store = null
        val pending = callback as ResultCompleter?
        if (pending != null) {
            pending.fail(CancelledOperationException("Camera is not active."))
            callback = null
        }
    }

    override fun eventName(): String = "ar_wearables_sdk_check_permission_event"

    // Drops candidates whose location or priority is still excluded.
    fun filterAvailable(candidates: List<EndpointCandidate>): ArrayList<EndpointCandidate> {
        // Both exclusion maps are pruned against the same now value before filtering, so
        // exclusions whose expiry has passed no longer hide candidates.
        val now = SystemClock.elapsedRealtime()
        val excludedLocations = holder as HashMap<Any?, Long>
        removeExpired(now, excludedLocations)
        val excludedPriorities = store as HashMap<Any?, Long>
        removeExpired(now, excludedPriorities)
        val available = ArrayList<EndpointCandidate>()
        for (index in candidates.indices) {
            val candidate = candidates[index]
            if (!excludedLocations.containsKey(candidate.serviceLocation) &&
                !excludedPriorities.containsKey(candidate.priority)
            ) {
                available.add(candidate)
            }
        }
        return available
    }

    /**
     * Checks run in the order key size, IV size, variant, tag size, and the first missing one
     * decides the exception message.
     */
    @Throws(GeneralSecurityException::class)
    fun buildAesGcmSettings(): AesGcmSettings {
        val keySize = holder as Int? ?: throw GeneralSecurityException("Key size is not set")
        if ((store as Int?) == null) {
            throw GeneralSecurityException("IV size is not set")
        }
        if ((config as AesGcmVariant?) == null) {
            throw GeneralSecurityException("Variant is not set")
        }
        if ((callback as Int?) == null) {
            throw GeneralSecurityException("Tag size is not set")
        }
        return AesGcmSettings(keySize, store as Int, callback as Int, config as AesGcmVariant)
    }

    /**
     * Collects every missing property before throwing. With only store and config unset, the
     * message is "Missing required properties: encodeFrameRate aspectRatio".
     */
    fun buildVideoSpec(): VideoEncodingSpec {
        var missing = if ((holder as QualityChooser?) == null) " qualitySelector" else ""
        if ((store as Int?) == null) {
            missing = missing + " encodeFrameRate"
        }
        if ((callback as Range<*>?) == null) {
            missing = missing + " bitrate"
        }
        if ((config as Int?) == null) {
            missing = missing + " aspectRatio"
        }
        if (missing.isNotEmpty()) {
            throw IllegalStateException("Missing required properties:" + missing)
        }
        return VideoEncodingSpec(holder as QualityChooser, store as Int, callback as Range<*>, config as Int)
    }

    /**
     * Matches by identity and skips null entries. A new wrapper is appended when none matches, and
     * the list only grows.
     */
    fun getOrCreateActionModeWrapper(mode: CompatActionMode): ActionModeWrapper {
        val wrappers = callback as ArrayList<ActionModeWrapper?>
        val size = wrappers.size
        for (index in 0 until size) {
            val existing = wrappers[index]
            if (existing != null && existing.wrappedMode === mode) {
                return existing
            }
        }
        val created = ActionModeWrapper(store as Context, mode)
        wrappers.add(created)
        return created
    }

    /**
     * Unlike menus, the item wrapper is created anew on every click and not cached.
     */
    override fun onActionItemClicked(mode: CompatActionMode, item: MenuItem): Boolean {
        val wrapper = getOrCreateActionModeWrapper(mode)
        val itemWrapper = MenuItemWrapper(store as Context, item as CompatMenuItem)
        return (holder as ActionMode.Callback).onActionItemClicked(wrapper, itemWrapper)
    }

    /**
     * Shares the menu-wrapper cache in config with onPrepareActionMode, so create and prepare see
     * the same wrapper for a menu.
     */
    override fun onCreateActionMode(mode: CompatActionMode, menu: BaseMenu): Boolean {
        val wrapper = getOrCreateActionModeWrapper(mode)
        val menuMap = config as SmallArrayMap

        var cached = menuMap.get(menu) as Menu?
        if (cached == null) {
            cached = MenuWrapper(store as Context, menu)
            menuMap.put(menu, cached)
        }
        return (holder as ActionMode.Callback).onCreateActionMode(wrapper, cached)
    }

    /**
     * When signingInfo is present, multiple signers select the current apk signers, and otherwise
     * the certificate history is used. Without signingInfo the legacy signatures array is read,
     * with multiple meaning more than one entry and no past certificates. An empty or missing list
     * gives null.
     */
    fun readSigners(): SignerSet? {
        val packageInfo = holder as PackageInfo
        val signingInfo = packageInfo.signingInfo
        if (signingInfo != null) {
            val hasMultipleSigners = signingInfo.hasMultipleSigners()
            val hasPastSigningCertificates = signingInfo.hasPastSigningCertificates()
            val signers = if (hasMultipleSigners) {
                signingInfo.apkContentsSigners
            } else {
                signingInfo.signingCertificateHistory
            }
            val signerList = signers?.let { u_2.c(it) }?.let { CollectionsKt.E(it) }
            if (signerList != null && !signerList.isEmpty()) {
                return SignerSet(signerList, hasMultipleSigners, hasPastSigningCertificates)
            }
        } else {
            val signatures = packageInfo.signatures
            val signerList = signatures?.let { u_2.c(it) }?.let { CollectionsKt.E(it) }
            if (signerList != null && !signerList.isEmpty()) {
                return SignerSet(signerList, signerList.size > 1, false)
            }
        }
        return null
    }

    /**
     * Binds the spec id (or NULL) and the generation, then reads only the first row. The cursor
     * and statement are released in the finally block even if a column is missing. No matching row
     * gives null.
     */
    fun getSystemIdInfo(id: WorkGenerationId): SystemIdRecord? {
        val query = QueryStatement.acquire(2, "SELECT * FROM SystemIdInfo WHERE work_spec_id=? AND generation=?")
        val workSpecId = id.workSpecId
        if (workSpecId == null) {
            query.bindNull(1)
        } else {
            query.bindString(1, workSpecId)
        }
        query.bindLong(2, id.generation.toLong())
        val database: WorkDatabase = holder as WorkDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = DbQueries.query(database, query)
        var record: SystemIdRecord? = null
        try {
            val workSpecIdIndex = CursorColumns.indexOrThrow(cursor, "work_spec_id")
            val generationIndex = CursorColumns.indexOrThrow(cursor, "generation")
            val systemIdIndex = CursorColumns.indexOrThrow(cursor, "system_id")
            if (cursor.moveToFirst()) {
                val specId = if (!cursor.isNull(workSpecIdIndex)) cursor.getString(workSpecIdIndex) else null
                val generation = cursor.getInt(generationIndex)
                val systemId = cursor.getInt(systemIdIndex)
                record = SystemIdRecord(specId, generation, systemId)
            }
        } finally {
            cursor.close()
            query.release()
        }
        return record
    }

    /**
     * For the name flutter this yields libflutter.so inside the app's private lib directory, which
     * getDir creates if it does not exist.
     */
    fun libraryFile(context: Context): File {
        val libraryName = System.mapLibraryName("flutter")
        return File(context.getDir("lib", 0), libraryName)
    }

    /**
     * setTransactionSuccessful is reached only if the insert returns normally; when it throws,
     * endTransaction runs without it and the insert is not committed.
     */
    fun insertSystemIdInfo(record: SystemIdRecord) {
        val database: WorkDatabase = holder as WorkDatabase_Impl
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            (store as SystemIdInsertAdapter).insert(record)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    companion object {

        // Removes every entry whose expiry time is not after the given time.
        @JvmStatic
        fun removeExpired(nowMs: Long, map: HashMap<Any?, Long>) {
            val expired = ArrayList<Any?>()
            for ((key, value) in map) {
                if (value <= nowMs) {
                    expired.add(key)
                }
            }
            for (index in expired.indices) {
                map.remove(expired[index])
            }
        }

        @JvmStatic
        fun latestMessage(helper: ServiceHelper, messages: ArrayList<Message>, what: Int): Message? {
            return messages.filter { it.what == what }.maxByOrNull { it.getWhen() }
        }

        @JvmStatic
        @Throws(IOException::class, KeyStoreException::class, NoSuchAlgorithmException::class, CertificateException::class)
        fun obtainSecureStore(context: Context): SecureStoreProvider {
            val existing = SecureStoreProvider.instance
            if (existing == null) {
                return synchronized(SecureStoreProvider::class.java) {
                    var created = SecureStoreProvider.instance
                    if (created == null) {
                        created = SecureStoreProvider(context, 0)
                        SecureStoreProvider.instance = created
                    }
                    created
                }
            }
            return existing
        }

        @JvmStatic
        fun checkEglError(operation: String) {
            val error = EGL14.eglGetError()
            if (error != EGL14.EGL_SUCCESS) {
                throw RuntimeException(operation + ": EGL error: 0x" + Integer.toHexString(error))
            }
        }
    }
}
