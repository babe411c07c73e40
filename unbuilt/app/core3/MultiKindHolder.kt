/*
 * Lets one object play one of many roles, chosen by the integer kind that each constructor sets,
 * with two untyped slots, primary and secondary, holding the collaborators for that role. Each
 * method casts the slots to the types its role needs, so a method must only be called on an
 * instance built for that role; otherwise the casts fail with a ClassCastException. The roles
 * include a two-tier bitmap cache, text-boundary searches over a character sequence, future
 * callbacks for camera, processing-node and recorder work, wake-lock toggling, sound-pool setup,
 * work-tag queries and work scheduling, and factories that wrap streams, parsers and connections.
 * The holder's own state is these three fields, and updateWakeLock is the one member that locks on
 * the holder itself.
 */
package app.core3

import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.media.AudioAttributes
import android.media.SoundPool
import android.os.IInterface
import android.os.PowerManager
import android.preference.PreferenceManager
import androidx.camera.core.internal.compat.quirk.ImageCaptureFailedForSpecificCombinationQuirk
import androidx.camera.core.internal.compat.quirk.PreviewGreenTintQuirk
import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkDatabase_Impl
import app.audio.AudioSettings
import app.audio.PlayerRef
import app.calls.PendingCalls
import app.camera.core.SessionSetup
import app.camera.core.SurfaceClosedError
import app.camera2.CameraPipeline
import app.camera2.CaptureSessionRef
import app.cameraevents.CameraEvent
import app.components.ComponentProvider
import app.core.NotificationHelper
import app.core.SizedCache
import app.core2.AppRuntimeHelper
import app.datasource.ContextualSource
import app.datasource.DataSourceHandle
import app.datasource.HttpSourceFactory
import app.datasource.SourceFactory
import app.dbtools.QueryRunner
import app.device.session.DeviceManager
import app.dispatch.RequestBuilder
import app.dispatch.TrustTask
import app.errors.StateError
import app.events.EventSource
import app.events.EventSources
import app.futures.ResultCallback
import app.identity.AccountLinkingApi
import app.identity.AccountLinkingClient
import app.identity.AccountLinkingService
import app.identity.ParcelHelper
import app.identity.SaveTokenCallback
import app.identity.ServiceProxy
import app.images.BitmapSizes
import app.inject.ValueSource
import app.items.ItemProvider
import app.jobs.MultiRunnable
import app.listing.ListState
import app.listtools.ListTools
import app.loading.ResponseParser
import app.logging.PlayerLog
import app.managed.ManagedCacheMap
import app.managed.ManagedComponent
import app.managed.ManagedConfig
import app.manifests.KeyFilteringParser
import app.media.PlatformHelper
import app.memorycache.CacheKey
import app.memorycache.CacheValue
import app.memorycache.SizedEntry
import app.memorycache.StrongCache
import app.player.tasks.LockToken
import app.player.tasks.RecordingHandle
import app.playlist.DefaultRequest
import app.playlist.ParserFactory
import app.playlist.PlaylistSnapshot
import app.playlist.PlaylistSource
import app.processing.NodeOutput
import app.processing.OutputConsumer
import app.processing.ProcessorNode
import app.processing.StreamDetails
import app.provide.InstanceProvider
import app.quirks.QuirkRegistry
import app.references.ReferenceArray
import app.results.ResultSource
import measurement.ConfigCacheLoader
import app.runtime.ContextSource
import app.runtime.StateTracker
import app.scoped.ScopedProvider
import app.session.SessionBundle
import app.session.SessionConfig
import app.session.SessionStore
import app.soundpool.LoadCompleteHandler
import app.soundpool.SoundPoolWrapper
import app.sql.SqlQuery
import app.text.BoundaryFinder
import app.textbounds.SegmentCursor
import app.tracks.TrackGroupInfo
import app.tracks.TrackGroupSource
import app.transform.TransformStep
import app.util.LogTools
import app.util.MetadataTools
import app.video.VideoRecorder
import app.weakcache.WeakCache
import app.work.WorkProcessor
import app.work.WorkSpecKey
import app.work.executor.WorkTaskRunner
import app.work.runnables.StartWorkTask
import com.google.android.gms.auth.api.identity.SaveAccountLinkingTokenRequest
import com.google.android.gms.common.api.ApiMetadata
import com.google.android.gms.common.api.internal.RemoteCall
import com.google.android.gms.common.internal.BaseGmsClient
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.internal.measurement.F1_2
import com.google.android.gms.internal.measurement.H1
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import java.lang.ref.Reference
import java.lang.ref.ReferenceQueue
import java.util.Objects
import java.util.concurrent.CancellationException

/**
 * Holder shared by several callback, cache and factory roles.
 * [kind] indicates which role the instance plays.
 */
class MultiKindHolder: StrongCache, OnCompleteListener<Any?>, BoundaryFinder, ResultCallback, ItemProvider, InstanceProvider, ComponentProvider, SourceFactory, TrackGroupSource, ParserFactory, RemoteCall<Any?, Any?> {
    /**
     * Selects the role. It is read by the kind-dispatching constructors and by get, onFailure and
     * onSuccess; the other methods ignore it and rely on the slot types instead.
     */
    @JvmField
    var kind: Int = 0

    /**
     * First collaborator. Its type depends on the role: a Context for updateWakeLock, a
     * CharSequence for the boundary searches, a WorkDatabase_Impl for queryTags, or a WeakCache
     * for the bitmap cache.
     */
    @JvmField
    var primary: Any? = null
    /**
     * Second collaborator or mutable state: updateWakeLock stores the wake lock it creates here,
     * and applyState stores the last accepted event here.
     */
    @JvmField
    var secondary: Any? = null

    /**
     * Stores the three values as given, with no checks.
     */
    constructor(kind: Int, primary: Any?, secondary: Any?) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
    }

    // Same as the three-argument form, with the two values given in reverse order.
    constructor(kind: Int, secondary: Any?, primary: Any?, swapped: Boolean) {
        this.kind = kind
        this.secondary = secondary
        this.primary = primary
    }

    /**
     * Kind 1: keeps the helper in primary and pairs it with a new StateTracker in secondary.
     */
    constructor(handler: NotificationHelper) {
        kind = 1
        val tracker = StateTracker(25)
        primary = handler
        secondary = tracker
    }

    /**
     * Kind 17: keeps the device manager in primary and an empty insertion-ordered map in
     * secondary.
     */
    constructor(appContext: DeviceManager, eventStream: String) {
        kind = 17
        primary = appContext
        secondary = LinkedHashMap<Any?, Any?>()
        LinkedHashMap<Any?, Any?>()
        LinkedHashMap<Any?, Any?>()
    }

    /**
     * Kind 3. A null context makes requireNonNull throw a NullPointerException, so construction
     * fails.
     */
    constructor(appContext: ContextSource, eventStream: String) {
        kind = 3
        primary = eventStream
        Objects.requireNonNull(appContext)
        secondary = appContext
    }

    /**
     * Kind 5, with both slots left null.
     */
    constructor(callback: TrustTask) {
        kind = 5
        primary = null
        secondary = null
    }

    /**
     * Fills the slots according to kind; any kind not listed falls through to the reference-array
     * setup.
     */
    constructor(kind: Int) {

        this.kind = kind
        when (kind) {

            9 -> {
                // Kind 9 keeps both camera quirk lookups from the shared registry, so they are
                // looked up only once per holder.
                val quirks = QuirkRegistry.instance
                primary = quirks.find(ImageCaptureFailedForSpecificCombinationQuirk::class.java)
                secondary = quirks.find(PreviewGreenTintQuirk::class.java)
            }

            11 -> {}
            23 -> {
                // Kind 23: applyState reads this map of key lists, and the empty event is the
                // starting point that the first applied event is compared against.
                primary = HashMap<Any?, Any?>()
                secondary = CameraEvent.empty
            }

            else -> {

                // Default: a ReferenceArray of 16 empty references, plus a ReferenceQueue in
                // secondary.
                val size = 16
                primary = ReferenceArray(arrayOfNulls<Reference<Any?>>(size))
                secondary = ReferenceQueue<Any?>()
            }
        }
    }

    /**
     * Kind 0, the work-tag query role: queryTags reads the database from primary, and secondary
     * holds an insertion adapter on the same database.
     */
    constructor(database: WorkDatabase_Impl) {
        kind = 0
        primary = database
        secondary = InsertionAdapter(database, 6)
        QueryStatement(database, 20)
    }

    /**
     * Kind 24: enqueueWorkSpec builds tasks for the processor in primary and posts them to the
     * runner in secondary.
     */
    constructor(qualityFinder: WorkProcessor, tag: WorkTaskRunner) {
        kind = 24
        primary = qualityFinder
        secondary = tag
    }

    /**
     * Kind 7, the two-tier bitmap cache: secondary is the size-limited strong tier, which is given
     * this holder, and primary is the weak cache that receives bitmaps too large for it.
     */
    constructor(capacity: Int, callback: WeakCache) {
        kind = 7
        primary = callback
        secondary = ConfigCacheLoader(capacity, this)
    }

    /**
     * Kind 22. The application context is stored so that the holder does not keep a shorter-lived
     * Context alive; createConnection pairs this context with connections from the factory.
     */
    constructor(context: Context, eventStream: HttpSourceFactory) {
        kind = 22
        primary = context.applicationContext
        secondary = eventStream
    }

    /**
     * Kind 16: a null name throws IllegalArgumentException before anything is stored. A null tag
     * selects the default shared preferences, otherwise the file named by tag; primary holds an
     * editor, and nothing is committed here.
     */
    constructor(innerTracedTaskCompletionSource: Context, workerWrapper: String?, tag: String?) {
        kind = 16
        if (workerWrapper == null) {
            throw IllegalArgumentException("keysetName cannot be null")
        }
        secondary = workerWrapper
        val context = innerTracedTaskCompletionSource.applicationContext
        if (tag == null) {
            primary = PreferenceManager.getDefaultSharedPreferences(context).edit()
        } else {
            val sharedPreferences = context.getSharedPreferences(tag, 0)
            primary = sharedPreferences.edit()
        }
    }

    /**
     * kind is taken from tag. Kind 22 builds its own HttpSourceFactory, and kind 28 keeps the
     * context as given with secondary null. Any other kind keeps only the context, and secondary
     * stays at its default null.
     */
    constructor(context: Context, tag: Int) {

        kind = tag
        when (kind) {

            22 -> {
                primary = context.applicationContext
                val factory = HttpSourceFactory()
                secondary = factory
            }

            28 -> {
                primary = context
                secondary = null
            }

            else -> {
                primary = context
            }
        }
    }

    /**
     * Kind 19: secondary maps audio attributes to sound-pool wrappers for playSoundEffect.
     */
    constructor(ref: PlayerRef) {
        kind = 19
        primary = ref
        secondary = HashMap<Any?, Any?>()
    }

    /**
     * Kind 21: primary holds the adapted event source, and secondary holds the id array unchanged.
     */
    constructor(clockEvents: EventSource, cameraId: IntArray) {
        kind = 21
        primary = EventSources.adapt(clockEvents)
        secondary = cameraId
    }

    companion object {

        /**
         * Creates the wake lock lazily on the first call with enable set, then acquires it only
         * when both enable and stayAwake are true and otherwise releases it. For example, (true,
         * false) creates the lock if it is missing and then releases it, while (false, true)
         * before any creation returns without doing anything. Holding the holder's monitor keeps
         * concurrent calls from creating two locks.
         */
        @JvmStatic
        fun updateWakeLock(holder: MultiKindHolder, enable: Boolean, stayAwake: Boolean) {

            synchronized(holder) {

                if (enable && holder.secondary == null) {

                    // A result other than 0 means the permission is not granted. Returning here
                    // leaves secondary null, so the next enabling call tries again.
                    if ((holder.primary as Context).checkSelfPermission(
                            "android.permission.WAKE_LOCK"
                        ) != 0
                    ) {

                        PlayerLog.warn(
                            "WAKE_LOCK permission not granted, can't acquire wake lock for playback"
                        )

                        return
                    }

                    val powerManager =
                        (holder.primary as Context).getSystemService("power") as PowerManager?


                    if (powerManager == null) {

                        PlayerLog.warn("PowerManager is null, therefore not creating the WakeLock.")
                        return
                    }

                    val newWakeLock = powerManager.newWakeLock(1, "ExoPlayer:WakeLockManager")
                    holder.secondary = newWakeLock
                    // With reference counting off, one release undoes any number of earlier
                    // acquires, so repeated enabling calls need no matching releases.
                    newWakeLock.setReferenceCounted(false)
                }

                // Null only when no enabling call has yet managed to create the lock.
                val wakeLock = holder.secondary as PowerManager.WakeLock?

                if (wakeLock == null) {
                    return
                }

                val acquire = enable && stayAwake

                if (acquire) {

                    wakeLock.acquire()
                } else {

                    wakeLock.release()
                }
            }
        }

        /**
         * Checks a new camera event against the stored one before accepting it. The map's entries
         * are copied first, so the loop works on a snapshot. Each entry's value lists the keys to
         * compare, and both events are reduced to those keys with filterState. After every entry
         * has been checked, b becomes the stored event.
         */
        @JvmStatic
        fun applyState(holder: MultiKindHolder, b: CameraEvent) {

            val target = holder
            val value = ArrayList<Map.Entry<Any?, Any?>>()
            val mapValue = holder.primary as HashMap<Any?, Any?>
            value.addAll(HashMap(mapValue).entries)

            for (entry in value) {
                val hasKey = entry.key != null
                if (hasKey) throw ClassCastException()
                val keys = entry.value as List<*>


                val current = filterState(b, keys)
                val previous = filterState(target.secondary as CameraEvent, keys)
                val areEqual =
                    current.equals(previous)
                if (!areEqual) throw NullPointerException()
            }
            target.secondary = b
        }

        /**
         * Returns a new event that holds only the keys named in list, and leaves the input event
         * unchanged. Example: values {a=1, b=2} with list [a, c] gives {a=1}; list keys that are
         * absent from the event are ignored.
         */
        @JvmStatic
        fun filterState(
            event: CameraEvent,
            list: List<*>
        ): CameraEvent {

            val value = event.values
            val mod = HashMap(value)

            // Putting the list in a set makes each contains check constant-time, and duplicate
            // names collapse.
            val mixedKind = HashSet(list)

            val value1 = value.keys

            val mixedKindListIterator = value1.iterator()

            // keep only the keys named in the list
            while (mixedKindListIterator.hasNext()) {

                val next = mixedKindListIterator.next()

                if (mixedKind.contains(next)) {

                    continue
                }

                // Removing from the copy rather than from the map being iterated keeps the
                // iterator valid.
                mod.remove(next)
            }

            val filtered = CameraEvent(mod)

            return filtered
        }
    }

    override fun isReady(): Boolean {
        return true
    }

    /**
     * Sends a save-token request through the remote service. A SaveTokenCallback built from the
     * API in primary and the result source receives the answer. Its binder, the request from
     * secondary and the client's metadata are written to the parcel in that order, and the
     * receiver reads the parcel in the same order. A null request makes checkNotNull throw before
     * anything is sent.
     */
    override fun accept(p0: Any?, p1: Any?) {
        val source = p1 as ResultSource
        val client: BaseGmsClient<*> = p0 as AccountLinkingClient
        val callback: IInterface = SaveTokenCallback(primary as AccountLinkingApi, source, 0)
        val service: ServiceProxy = client.service as AccountLinkingService
        val request = Preconditions.checkNotNull(secondary as SaveAccountLinkingTokenRequest)
        val metadata: ApiMetadata = MetadataTools.forContext(client.context)
        val parcel = service.zba()
        val marker = ParcelHelper.marker
        parcel.writeStrongBinder(callback.asBinder())
        ParcelHelper.writeParcelable(parcel, request)
        ParcelHelper.writeParcelable(parcel, metadata)
        service.zbb(1, parcel)
    }

    /**
     * Puts the bitmap into the strong tier when its byte count is no larger than the tier's
     * maximum. Otherwise it removes any entry under that key from the strong tier and hands the
     * bitmap to the weak cache. Example: with a maximum of 4,000,000 bytes, a bitmap of 8,000,000
     * bytes is evicted from the strong tier and stored weakly. The maximum is read under the
     * loader's lock so that it matches concurrent resizes.
     */
    override fun onBitmapLoaded(
        p0: CacheKey,
        p1: Bitmap,
        p2: Map<*, *>
    ) {

        val m = BitmapSizes.byteCount(p1)

        val secondary = secondary as ConfigCacheLoader

        var secondaryConfigCacheLoaderLock: SizedCache = secondary

        var b: Int

        synchronized(
            secondaryConfigCacheLoaderLock.lock as LockToken
        ) { b = secondaryConfigCacheLoaderLock.maxSize }


        if (m <= b) {

            (secondary).store(p0, SizedEntry(p1, p2, m))
        } else {

            (secondary).evict(p0)
            return (primary as WeakCache).put(p0, p1, p2, m)
        }
    }

    /**
     * Looks only in the strong tier and copies the bitmap and extras into a new CacheValue; it
     * returns null when the key is absent there.
     */
    override fun getCachedEntry(
        p0: CacheKey
    ): CacheValue? {

        val e = (secondary as ConfigCacheLoader).lookup(p0) as SizedEntry?

        val c = null

        if (e != null) {

            val c = CacheValue(e.bitmap, e.extras)

            return c
        } else {

            return c
        }
    }

    /**
     * Delegates stream creation to the platform helper, then wraps the result so that the parser
     * filters by the key list in secondary.
     */
    override fun createStream(
        p0: PlaylistSource,
        p1: PlaylistSnapshot
    ): ResponseParser {


        val appContext = (primary as PlatformHelper)

        val streamBuilder = p1


        val defaultRequest = appContext.createStream(p0, streamBuilder)

        val secondary = secondary as List<*>

        return KeyFilteringParser(
            defaultRequest,
            secondary
        )
    }

    /**
     * Each call opens a new handle from the factory and ties it to the stored application context.
     */
    override fun createConnection(): DataSourceHandle {

        val h = (secondary as HttpSourceFactory).createConnection()

        val connection = (primary as Context)

        return ContextualSource(connection, h)
    }

    /**
     * Returns the stored array itself, so every caller shares the same instance.
     */
    override fun getTransformers(): Array<TransformStep> {
        return primary as Array<TransformStep>
    }

    /**
     * Gets the delegate's items, always passing null rather than p0. With a non-negative anchor,
     * the items that ListTools collects for that anchor are put before them; with a negative
     * anchor, the delegate's list is returned alone.
     */
    override fun getMergedItems(
        p0: Int?
    ): List<*> {


        val merged = (primary as ItemProvider).getMergedItems(null)

        val state = secondary as ListState


        val max = state.anchor


        val list = if (max >= 0) {
            val key = state.keyFor(state.source, max)


            val indices = ListTools.collect(
                state,
                p0,
                max,

                key
            )

            // Builds a new list, with the collected items first and the merged items after them.
            val commonArrayList = indices + merged


            commonArrayList
        } else {


            merged
        }

        return list
    }

    /**
     * Builds a new object on every call. Kind 15 reads both value sources and bundles the store
     * and config, and every other kind builds a ManagedComponent from two new helpers, the shared
     * cache map and the scoped config.
     */
    override fun get(): Any {

        val key = when (kind) {

            15 -> {

                val a1 = (primary as ValueSource).get() as SessionStore

                val a2 = (secondary as ValueSource).get() as SessionConfig

                SessionBundle(a1, a2)
            }

            else -> {

                val ds = AppRuntimeHelper(
                    28,
                    0.toByte()
                )

                val helper = AppRuntimeHelper(
                    27,
                    0.toByte()
                )

                val cacheMap = ManagedCacheMap.shared

                val transmitRetry = (primary as ScopedProvider).get()

                ManagedComponent(ds, helper, cacheMap, transmitRetry as ManagedConfig, (secondary as ValueSource))
            }
        }

        return key
    }

    /**
     * Trims the strong bitmap tier according to the level. At 40 or above it trims with a target
     * of -1, below any possible size. From 10 to 19 it halves the current size, and other levels
     * leave it alone. Example: at level 15 with a current size of 10,000,000, the target is
     * 5,000,000. The current size is read under the loader's lock.
     */
    override fun onTrimMemory(
        p0: Int
    ) {


        val secondary = secondary as ConfigCacheLoader

        val secondaryConfigCacheLoaderLock: SizedCache = secondary

        if (p0 >= 40) {

            (secondary).trimToSize(-1)
        } else if (10 <= p0 && p0 < 20) {

            var c: Int
            synchronized(secondaryConfigCacheLoaderLock.lock as LockToken) {
                c = secondaryConfigCacheLoaderLock.currentSize
            }

            val i = c / 2
            return (secondaryConfigCacheLoaderLock).trimToSize(i)
        }
    }

    /**
     * Returns the stored array itself, without a copy.
     */
    override fun getTrackGroups(): Array<TrackGroupInfo> {
        return secondary as Array<TrackGroupInfo>
    }

    override fun createBrowseStream(): ResponseParser {
        return KeyFilteringParser(
            (primary as PlatformHelper).createBrowseStream(),

            secondary as List<*>
        )
    }

    /**
     * Steps forward through the boundaries from p0 and returns the first one whose character at
     * that index is not whitespace. Example: for "a  b" with a boundary at each index, starting
     * from 0 visits 1 and 2, which are spaces, then returns 3. It returns -1 when the cursor runs
     * out or reaches the end of the text.
     */
    override fun nextNonWhitespace(
        p0: Int
    ): Int {

        var previous = p0
        val charSequence = primary as CharSequence

        while (true) {

            previous = (secondary as SegmentCursor).next(previous)

            if (previous == -1) {
                break
            }
            // This check must come before the text is indexed, because the last boundary equals
            // the length and has no character at it.
            if (previous == charSequence.length) {
                return -1
            }
            val toInt = charSequence[previous]
            if (Character.isWhitespace(toInt)) {
                continue
            }

            return previous
        }

        return -1
    }

    /**
     * Steps back and tests the character before each boundary. Example: for "a  b" starting from
     * 4, it visits 3 and 2, whose preceding characters are spaces, then returns 1, which follows
     * 'a'. Boundary 0 gives -1 because there is no character before it.
     */
    override fun previousNonWhitespace(
        p0: Int
    ): Int {

        var previous = p0

        do {

            previous = (secondary as SegmentCursor).previous(previous)

            if (previous == -1 || previous == 0) {
                return -1
            }
        } while (Character.isWhitespace((primary as CharSequence)[previous - 1]))

        return previous
    }

    /**
     * Removes this call's result source from the pending set under the set's lock, whether the
     * task succeeded or failed.
     */
    override fun onComplete(
        p0: Task<Any?>
    ) {

        val pendingCalls = primary as PendingCalls

        val apiKey = secondary as ResultSource

        synchronized(pendingCalls.lock) {

            pendingCalls.pending.remove(apiKey)
        }
    }

    /**
     * kind picks the failure handling: 12 for a processor node, 14 for the recorder, and every
     * other kind for the camera pipeline.
     */
    override fun onFailure(
        p0: Throwable
    ) {

        when (kind) {

            12 -> {

                val processorNode = primary as ProcessorNode

                val node = processorNode.mode

                // A cancellation in mode 2 is logged at a different level from other failures.
                if (node == 2 && p0 is CancellationException) {
                    LogTools.log(3, "DualSurfaceProcessorNode")
                } else {
                    H1.o(node)
                    LogTools.log(5, "DualSurfaceProcessorNode")
                }
            }

            14 -> {

                Objects.toString(p0)
                LogTools.log(3, "Recorder")
            }

            else -> {


                // For a closed surface, it looks for the setup that owns the surface and posts
                // that setup's error listener to the executor. It returns whether or not a
                // listener is found, so the state change below never runs for this error.
                if (p0 is SurfaceClosedError) {

                    val camera = (secondary) as CameraPipeline

                    val surface = (p0).surface

                    val iterator = camera.attachState.attachedSetups().iterator()

                    var setup: SessionSetup? = null

                    // find the session setup that owns the closed surface
                    while (iterator.hasNext()) {

                        val next = iterator.next() as SessionSetup

                        if (next.surfaces().contains(surface)) {

                            setup = next
                            break
                        }
                    }

                    if (setup != null) {

                        val pipeline = secondary as CameraPipeline

                        val executor = F1_2.p()

                        val f = setup.errorListener

                        if (f != null) {

                            val exception =
                                Throwable()

                            pipeline.debugLog("Posting surface closed")

                            executor.execute(
                                MultiRunnable(
                                    27,

                                    f,

                                    setup
                                )
                            )

                            return
                        }
                    }

                    return
                }

                // A cancelled configuration is only logged.
                if (p0 is CancellationException) {

                    (secondary as CameraPipeline).debugLog("Unable to configure camera cancelled")

                    return
                }

                // Records the failure as a StateError while the pipeline stays in state 10.
                if ((secondary as CameraPipeline).state == 10) {

                    (secondary as CameraPipeline).setState(
                        10,

                        StateError(4, p0),

                        true
                    )
                }

                Objects.toString(secondary as CameraPipeline)
                LogTools.error("Camera2CameraImpl")

                // Uses identity rather than equality, so only a failure of the session that is
                // still current resets it, and a replacement session is left alone.
                if ((secondary as CameraPipeline).captureSession === (primary as CaptureSessionRef)) {

                    (secondary as CameraPipeline).resetCaptureSession()

                    return
                }

                return
            }
        }
    }

    /**
     * kind picks the success handling: 12 forwards the output to the request's consumer, 14
     * updates the recorder, and every other kind moves the camera pipeline.
     */
    override fun onSuccess(p0: Any?) {

        when (kind) {

            12 -> {

                val aVar = p0 as NodeOutput

                ((secondary as RequestBuilder).target as OutputConsumer).onOutput(aVar)
            }

            14 -> {

                val bVar = p0 as RecordingHandle?

                Objects.toString(bVar)
                LogTools.log(3, "Recorder")

                if (bVar != null) {

                    val recorder = secondary as VideoRecorder

                    val future = recorder.pendingFuture

                    // cancel(false) returns true only if the pending future had not finished yet.
                    // Only then is the active recording finalized, and only when it is this same
                    // handle. The stream details and source are updated either way.
                    if (future != null && future.cancel(false)) {

                        val active = recorder.activeRecording

                        if (active != null && active === bVar) {

                            VideoRecorder.finalizeRecording(active)
                        }
                    }

                    val streamDetails = primary as StreamDetails

                    recorder.streamDetails = streamDetails

                    recorder.updateSource(null)

                    recorder.onStateChanged(recorder.currentState())
                }
            }

            else -> {

                val result = p0 as Void?

                val camera = secondary as CameraPipeline

                // Moves from state 10 to 11 only when availability reads 2.
                if (camera.availability.value() == 2 && camera.state == 10) {

                    camera.moveToState(11)
                }
            }
        }
    }

    /**
     * Like previousNonWhitespace, but tests the character at the boundary itself. Example: for "a
     * b" starting from 3, it visits 2 and 1, which are spaces, then returns 0.
     */
    override fun previousNonWhitespaceAt(
        p0: Int
    ): Int {

        var previous = p0

        do {

            previous = (secondary as SegmentCursor).previous(previous)

            if (previous == -1) {
                return -1
            }
        } while (Character.isWhitespace((primary as CharSequence)[previous]))

        return previous
    }

    /**
     * Tests the character before each new boundary. Example: for "a  b" starting from 1, it visits
     * 2 and 3, whose preceding characters are spaces, then returns 4, which follows 'b'.
     */
    override fun nextNonWhitespaceAfter(
        p0: Int
    ): Int {

        var next = p0

        do {

            next = (secondary as SegmentCursor).next(next)

            if (next == -1) {
                return -1
            }
        } while (Character.isWhitespace((primary as CharSequence)[next - 1]))

        return next
    }

    /**
     * Makes sure a SoundPool exists for these attributes, creating it with room for 32
     * simultaneous streams. The load listener gets this holder and the wrapper. An existing pool
     * is reused and nothing is created.
     */
    fun playSoundEffect(audioContext: AudioSettings) {

        val attributes: AudioAttributes = audioContext.toAttributes()

        val pools = secondary as HashMap<AudioAttributes, SoundPoolWrapper>

        // one SoundPool per distinct set of audio attributes
        if (!pools.containsKey(attributes)) {

            val pool = SoundPool.Builder().setAudioAttributes(attributes).setMaxStreams(32).build()

            val message = "Create SoundPool with $attributes"

            (primary as PlayerRef).log(message)

            val wrapper = SoundPoolWrapper(pool)

            pool.setOnLoadCompleteListener(LoadCompleteHandler(this, wrapper))

            pools.put(attributes, wrapper)
        }
    }

    /**
     * Returns the distinct tags for one work spec id, keeping a SQL NULL tag as a null element. A
     * null id is bound as SQL NULL, which '=' never matches, so the list is empty. The cursor and
     * the statement are both released in the finally block, even when reading fails.
     */
    fun queryTags(
        p0: String?
    ): ArrayList<String?> {


        val b = SqlQuery.acquire(
            1,

            "SELECT DISTINCT tag FROM worktag WHERE work_spec_id=?"
        )

        val init = b

        if (p0 == null) {

            init.bindNull(1)
        } else {

            init.bindString(
                1,

                p0
            )
        }


        val secondary: WorkDatabase = primary as WorkDatabase_Impl


        secondary.b()

        val query: Cursor = QueryRunner.query(
            secondary,

            init
        )

        val list: ArrayList<String?>

        try {

            // Sizing the list to the row count avoids regrowing it while rows are read.
            list = ArrayList(query.count)

            while (query.moveToNext()) {

                val tag = if (query.isNull(0)) null else query.getString(0)

                list.add(tag)
            }
        } finally {

            query.close()

            init.release()
        }

        return list
    }

    /**
     * Builds a start task for the spec, with the boolean flag set to false and p1 passed through,
     * and hands it to the runner. The task runs wherever the runner executes it, not in this call.
     */
    fun enqueueWorkSpec(
        p0: WorkSpecKey,
        p1: Int
    ) {

        val task = StartWorkTask(
            (primary as WorkProcessor),

            p0,

            false,

            p1
        )

        return (
                (secondary as WorkTaskRunner)).post(task)
    }
}
