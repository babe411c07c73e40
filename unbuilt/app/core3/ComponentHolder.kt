/*
 * Holds the state for many unrelated roles in one class. Each constructor picks an integer kind
 * and fills the two untyped slots, value and extra, with that role's objects. Each method then
 * casts those slots back to the types its role expects. Only accept and the single-Int constructor
 * branch on kind; every other method relies on being called on a holder built for its role, and a
 * mismatched call fails at the cast. Several methods replace value or extra as they run, so later
 * calls on the same holder see the updated state.
 */
package app.core3

import adapters.AdapterObserver
import analytics.AnalyticsEventReceiver
import analytics.AnalyticsEventSink
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.database.Cursor
import android.media.MediaCodec
import android.os.BaseBundle
import android.os.Build
import android.os.Bundle
import android.os.IInterface
import android.util.ArrayMap
import android.util.Log
import android.util.Size
import android.view.Surface
import android.view.View
import androidx.camera.video.internal.compat.quirk.ExtraSupportedQualityQuirk
import androidx.lifecycle.MutableLiveData
import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkDatabase_Impl
import app.core.BoundFlags
import app.core.ViewBoundsCallback
import billing.BillingEventTransport
import bitrate.BitrateCalculator
import breadcrumbs.TaskExecutors
import bridge.ForwardingListener
import capture.CaptureTagSource
import com.facebook.wearable.datax.Connection
import com.google.android.datatransport.cct.CctBackendFactory
import com.google.android.datatransport.runtime.backends.TransportBackendDiscovery
import com.google.android.gms.auth.api.identity.AuthorizationRequest
import com.google.android.gms.auth.api.identity.BeginSignInRequest
import com.google.android.gms.common.api.ApiMetadata
import com.google.android.gms.common.api.internal.RemoteCall
import com.google.android.gms.common.internal.BaseGmsClient
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.internal.measurement.L1_2
import com.google.android.gms.internal.measurement.S_2
import com.google.android.gms.internal.play_billing.R1_2
import com.google.android.gms.internal.play_billing.T1_2
import com.google.android.gms.internal.play_billing.a2_2
import com.google.android.gms.internal.play_billing.b2_2
import com.google.android.gms.internal.play_billing.f1_2
import com.google.android.gms.internal.play_billing.i2_2
import com.google.android.gms.internal.play_billing.j2_2
import com.google.android.gms.internal.play_billing.m2_2
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import commands.DeviceCommand
import dbutil.DatabaseQueries
import destinations.CctDestination
import device.sim.SimulatedDevice
import dispatch.MessageDispatcher
import editing.EditBuffer
import editing.EditOperation
import editing.EditorValue
import encoding.EncodedBuffer
import encoding.EncoderInfoLookup
import encoding.EncoderTask
import encodings.PayloadEncoding
import events.EventHandler
import extractor.InputReader
import extractor.SeekResult
import extractor.TimestampSearcher
import flow.FlowFactory
import flow.MutableFlow
import futures.FutureListener
import gmsutil.ApiMetadataHelper
import http.ExecutorCallbackCall
import http.HttpCall
import http.HttpCallback
import http.HttpResponse
import identity.AuthorizationApiClient
import identity.AuthorizationGmsClient
import identity.AuthorizationService
import identity.BaseServiceProxy
import identity.ParcelHelper
import identity.ResultCallbackStub
import identity.SignInApiClient
import identity.SignInGmsClient
import identity.SignInService
import image.ImageProxy
import image.WrappedImageProxy
import imageinfo.ImageInfoAdapter
import impl.DispatchRunnable
import impl.ImageReaderSource
import impl.ImageTags
import impl.LiveDataHolder
import impl.ProfileRecord
import impl.ProfileRecordImpl
import impl.ProfileSource
import impl.ValueConsumer
import impl.VideoProfile
import inject.ContextModule
import inject.EventStore
import inject.InstanceProvider
import inject.StoreProvider
import keyparams.SivKeyParameters
import keyparams.SivVariant
import link.ControlMessage
import link.DelegateHolder
import media.MediaBytes
import media.ParsableBuffer
import media.TimestampMapper
import messaging.MessagingExecutors
import messaging.ResponseContinuations
import messaging.RpcClient
import metadata.ImageMetadata
import parsing.StartCodes
import peers.PeerInfo
import presenters.StatusRenderer
import ps.ClockReferences
import quirks.QuirkSet
import registry.TaskRegistry
import results.FailureStatus
import results.StatusSource
import results.SuccessStatus
import scheduling.ClockSource
import scheduling.WorkScheduler
import services.AppManagerService
import services.PeerBuildInfoService
import services.PermissionsService
import services.RemoteSessionService
import sizes.SizeConstants
import sql.QueryStatement
import state.StateView
import status.Status
import storage.StorageWrapper
import streaming.MediaStreamingService
import streaming.MediaStreamingWarpService
import support.Coroutines
import tasks.CompletionSource
import tasks.TaskContinuation
import text.SelectionRange
import text.SelectionRanges
import text.StyledText
import textbuffer.GapText
import textutil.Messages
import transformers.ProtoTransformer
import transport.TransportRuntimeHolder
import videospec.VideoSpecDefaults
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.lang.reflect.InvocationTargetException
import java.nio.channels.FileChannel
import java.nio.channels.FileLock
import java.nio.channels.OverlappingFileLockException
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import java.util.Collections
import java.util.Objects
import java.util.concurrent.Executor

// Multi-purpose holder: [kind] selects the role, [value] and [extra] keep the role's state.
open class ComponentHolder : ImageReaderSource, InstanceProvider, OnCompleteListener<Any?>, EventHandler,
        HttpCallback, FutureListener, ProfileSource, TaskContinuation, StatusSource, TimestampSearcher,
        RemoteCall<Any?, Any?> {

    /**
     * Role code fixed at construction. The dedicated constructors set it themselves, for example 6
     * for the scheduler provider, 22 for the simulated device and 12 for billing. accept reads it
     * to choose between authorization (28) and sign-in.
     */
    @JvmField
    val kind: Int

    /**
     * Primary slot for the role's state. Its type depends on kind and methods cast it without
     * checking. applyEdits, logFailureEventWithReason and setKeySize overwrite it.
     */
    @JvmField
    var value: Any? = null

    /**
     * Secondary slot for the role's state. createBackend fills it lazily on first use, and
     * wrapImage clears it after one use.
     */
    @JvmField
    var extra: Any? = null

    /**
     * Generic constructor for roles without a dedicated constructor. For example, tryAcquireLock
     * builds kind 10 with the channel in value and the lock in extra.
     */
    constructor(kind: Int, value: Any?, extra: Any?) {
        this.kind = kind
        this.value = value
        this.extra = extra
    }

    // Same arguments as the three-argument constructor, stored in the opposite slots.
    constructor(kind: Int, extra: Any?, value: Any?, swapped: Boolean) {
        this.kind = kind
        this.extra = extra
        this.value = value
    }

    /**
     * Sets only kind and leaves both slots null. Methods that need them rely on a later
     * assignment, as setKeySize does for value.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    /**
     * Provider role (kind 6). Keeps the context module and the store provider for provide().
     */
    constructor(module: ContextModule, storeProvider: StoreProvider, clock: ClockSource) {
        kind = 6
        value = module
        extra = storeProvider
    }

    constructor(
        fakeLinkedDevice: SimulatedDevice,
        appManagerService: AppManagerService,
        remoteSessionService: RemoteSessionService,
        mediaStreamingService: MediaStreamingService,
        mediaStreamingWarpService: MediaStreamingWarpService,
        permissionsService: PermissionsService,
        peerBuildInfoService: PeerBuildInfoService
    ) {
        // Simulated-device role (kind 22). value wraps the device in a DelegateHolder, which
        // sendDon uses. extra keeps the device itself so sendUnfold can reach its lock.
        kind = 22
        value = DelegateHolder(fakeLinkedDevice)
        extra = fakeLinkedDevice
        val connection: Connection = fakeLinkedDevice.connection
        // Each service is handed to the device's connection through e, in the listed order.
        connection.e(appManagerService)
        connection.e(remoteSessionService)
        connection.e(mediaStreamingService)
        connection.e(mediaStreamingWarpService)
        connection.e(permissionsService)
        connection.e(peerBuildInfoService)
    }

    /**
     * Billing-logger role (kind 12). Every log method copies the billing context in value into the
     * event it builds, then sends it through the transport kept in extra.
     */
    constructor(context: Context, billingContext: b2_2) {
        kind = 12
        val eventTransport = BillingEventTransport(0)
        try {
            TransportRuntimeHolder.initialize(context)
            eventTransport.transport = TransportRuntimeHolder.getInstance().newFactory(CctDestination.INSTANCE)
                .getTransport("PLAY_BILLING_LIBRARY", PayloadEncoding("proto"), ProtoTransformer())
        } catch (t: Throwable) {
            eventTransport.disabled = true
        }
        extra = eventTransport
        value = billingContext
    }

    constructor(service: AppMeasurementDynamiteService, client: S_2) {
        kind = 4
        extra = service
        value = client
    }

    /**
     * Kind 25. extra keeps the request handler and value starts as an empty set. The observer is
     * registered before value is assigned.
     */
    constructor(adapter: ObjectAdapter, requestHandler: ComponentHolder) {
        kind = 25
        extra = requestHandler
        adapter.registerListener(AdapterObserver(this))
        value = HashSet<Any?>()
    }

    /**
     * Work-database role (kind 0). value is the database that getDependentWorkIds queries, and
     * extra is an adapter over the same database.
     */
    constructor(db: WorkDatabase_Impl) {
        kind = 0
        value = db
        extra = DatabaseAdapter(db, 0)
    }

    constructor(kind: Int) {
        this.kind = kind
        // 24 builds the status LiveData and renderer and posts the initial status at once. Any
        // other kind builds a state flow that emit advances.
        when (kind) {
            24 -> {
                value = MutableLiveData<Status>()
                extra = StatusRenderer()
                // Must come after both assignments, because postStatus casts value and extra.
                postStatus(StatusSource.INITIAL)
            }
            else -> {
                // The counter starts at Int.MIN_VALUE with no data, so the first emit stores
                // Int.MIN_VALUE + 1. The counter changes on every emit, so each new pair differs
                // even when the data repeats.
                val flow = FlowFactory.create(Pair(Int.MIN_VALUE, null))
                value = flow
                extra = StateView(flow, 0)
            }
        }
    }

    constructor(quirks: QuirkSet, cameraInfo: LiveDataHolder, delegate: ProfileSource) {
        // Profile-override role (kind 21). value is the delegate source. extra stays null unless
        // the extra-quality quirk is present, and findRecord consults extra before the delegate.
        kind = 21
        value = delegate
        val quirkList = quirks.getAll(ExtraSupportedQualityQuirk::class.java)
        // Without the quirk, extra stays null and every lookup falls through to the delegate.
        if (!quirkList.isEmpty()) {
            // Exactly one instance of the quirk is expected, and checkState is given that
            // condition.
            Coroutines.checkState(null, quirkList.size == 1)
            var extraProfiles: Map<*, *>? = null
            // Only this brand and model get synthesized profiles. Every other device with the
            // quirk gets an empty override map, which makes extra non-null but overrides nothing.
            if ("motorola".equals(Build.BRAND, ignoreCase = true) &&
                "moto c".equals(Build.MODEL, ignoreCase = true)) {
                // Requires camera id "1" and no existing entry for quality 4. Otherwise
                // extraProfiles stays null and extra is not set.
                if ("1" == cameraInfo.getCameraId() && !delegate.hasEntry(4)) {
                    val record = delegate.getRecord(1)
                    val profile: VideoProfile? =
                        if (record != null && !record.videoProfiles().isEmpty()) record.videoProfiles()[0] as VideoProfile else null
                    if (profile != null) {
                        val encoderInfo = EncoderInfoLookup.find(profile.mimeType)
                        val bitrateRange = if (encoderInfo != null) encoderInfo.bitrateRange() else VideoSpecDefaults.BITRATE_RANGE
                        val extraSize = SizeConstants.EXTRA_SIZE
                        // Scales the bitrate of quality 1's first video profile between that
                        // profile's size and the extra size, with bit depth and frame rate passed
                        // unchanged. The result is bounded by the encoder's bitrate range, or by
                        // the default range when no encoder info is found.
                        val scaledBitrate = BitrateCalculator.scale(
                            profile.bitrate, profile.bitDepth, profile.bitDepth,
                            profile.frameRate, profile.frameRate,
                            extraSize.width, profile.width,
                            extraSize.height, profile.height,
                            bitrateRange
                        )
                        val extraProfile = VideoProfile(
                            profile.codec, profile.mimeType, scaledBitrate,
                            profile.frameRate,
                            extraSize.width, extraSize.height,
                            profile.profile, profile.bitDepth,
                            profile.chromaSubsampling, profile.hdrFormat
                        )
                        // record is non-null here, because profile is only non-null when record
                        // is.
                        val extraRecord = ProfileRecordImpl.create(
                            record!!.defaultDuration(), record.outputFormat(), record.audioProfiles(),
                            Collections.singletonList(extraProfile)
                        )
                        val replaced = HashMap<Int, Any?>()
                        extraProfiles = replaced
                        // Quality 4 always maps to the new record whenever this branch runs.
                        replaced.put(4, extraRecord)
                        val previousSize = profile.resolution()
                        // Quality 1 is redirected only when the extra size has more pixels than
                        // the original. For instance, an extra size of 1280x720 (921,600 pixels)
                        // against 640x480 (307,200) adds the entry. An equal or smaller area
                        // leaves quality 1 with the delegate.
                        if (extraSize.width * extraSize.height > previousSize.width * previousSize.height) {
                            replaced.put(1, extraRecord)
                        }
                    }
                }
            } else {
                extraProfiles = Collections.EMPTY_MAP
            }
            if (extraProfiles != null) {
                // Copies into a new HashMap so that extra never aliases the shared empty map.
                extra = HashMap<Any?, Any?>(extraProfiles)
            }
        }
    }

    constructor(reader: L1_2) {
        // Image-reader role (kind 5). Every image method delegates to the reader in value. extra
        // may hold a tag source, which wrapImage consumes.
        kind = 5
        value = reader
    }

    constructor(timestampMapper: TimestampMapper) {
        // Timestamp-seek role (kind 26). value converts raw clock references to timestamps. extra
        // is the scratch buffer that searchForTimestamp reuses and flushBuffer clears.
        kind = 26
        value = timestampMapper
        extra = ParsableBuffer()
    }

    constructor(context: Context) {
        // Backend-discovery role (kind 14). extra starts null so that createBackend reads the
        // manifest metadata on its first call.
        kind = 14
        extra = null
        value = context
    }

    constructor(callback: ViewBoundsCallback) {
        // View-bounds role (kind 7). extra is a single BoundFlags scratch object that findView and
        // isViewFullyVisible both overwrite on each use.
        kind = 7
        value = callback
        val flags = BoundFlags()
        flags.flags = 0
        extra = flags
    }

    constructor(storage: StorageSource) {
        // Kind 11. extra holds the raw storage and value holds a wrapper around it.
        kind = 11
        extra = storage
        value = StorageWrapper(storage)
    }

    /**
     * Builds a new scheduler on every call, from the module's context and the store provider's
     * store. Requires the kind 6 constructor.
     */
    override fun provide(): Any {
        val context = (value as ContextModule).context
        val store = (extra as StoreProvider).provide() as EventStore
        val clock = ClockSource(4)
        return WorkScheduler(context, store, clock)
    }

    /**
     * Forwards the failure to the callback in value on the call's callback executor, not on the
     * calling thread. onResponse does the same with a response.
     */
    override fun onFailure(call: HttpCall, t: Throwable) {
        (extra as ExecutorCallbackCall).callbackExecutor.execute(DispatchRunnable(12, this, value as HttpCallback, t))
    }

    /**
     * Removes the buffer from the encoder's pending set first, then reports the error. Codec
     * exceptions use error code 1 and anything else uses 0.
     */
    override fun onFailure(t: Throwable) {
        val task = extra as EncoderTask
        task.encoder.pendingBuffers.remove(value as EncodedBuffer)
        val encoder = task.encoder
        if (t is MediaCodec.CodecException) {
            encoder.handleError(1, t.message, t)
            return
        }
        encoder.handleError(0, t.message, t)
    }

    // Scans pack headers for a clock reference close to the target timestamp.
    override fun searchForTimestamp(input: InputReader, targetTimestamp: Long): SeekResult {
        val inputPosition = input.position
        // Searches at most 20000 bytes from the current position, and fewer near the end of input;
        // with 8000 bytes left it peeks 8000.
        val bytesToSearch = Math.min(20000L, input.length - inputPosition).toInt()
        val buffer = extra as ParsableBuffer
        buffer.prepare(bytesToSearch)
        input.peekFully(buffer.data, 0, bytesToSearch, false)
        var lastPackEnd = -1
        var lastScrPosition = -1
        // -9223372036854775807 (Long.MIN_VALUE + 1) marks that no time has been found yet.
        // readScr's result is compared against it to skip references that could not be read.
        var lastScrTime = -9223372036854775807L
        while (buffer.bytesLeft() >= 4) {
            // Advances one byte at a time until the 4-byte value at the cursor equals start code
            // 442.
            if (StartCodes.peekInt(buffer.data, buffer.position) != 442) {
                buffer.skip(1)
                continue
            }
            buffer.skip(4)
            val scr = ClockReferences.readScr(buffer)
            if (scr != -9223372036854775807L) {
                val scrTime = (value as TimestampMapper).adjust(scr)
                // Overshot the target. If no earlier reference was seen, it returns type -1 with
                // the found time and the start position. Otherwise it returns type 0 at the
                // position recorded for the previous reference.
                if (scrTime > targetTimestamp) {
                    if (lastScrTime == -9223372036854775807L) {
                        return SeekResult(-1, scrTime, inputPosition)
                    }
                    return SeekResult(0, -9223372036854775807L, inputPosition + lastScrPosition)
                }
                // A reference less than 100000 units below the target counts as close enough and
                // returns the current offset. For example, with target 500000, a reference at
                // 450000 gives 550000 > 500000, so the search stops there.
                if (scrTime + 100000L > targetTimestamp) {
                    val offset = inputPosition + buffer.position
                    return SeekResult(0, -9223372036854775807L, offset)
                }
                lastScrPosition = buffer.position
                lastScrTime = scrTime
            }
            // Skips the rest of this pack: stuffing, an optional block with start code 443, then
            // packets until 442, 441 or a value that is not a start code. Any length longer than
            // the data left jumps to the limit, which ends the outer loop.
            val limit = buffer.limit
            run skipPackHeader@{
                if (buffer.bytesLeft() < 10) {
                    buffer.setPosition(limit)
                } else {
                    buffer.skip(9)
                    // Only the low 3 bits are kept, so 0 to 7 stuffing bytes are skipped.
                    val stuffingLength = buffer.readUnsignedByte() and 7
                    if (buffer.bytesLeft() < stuffingLength) {
                        buffer.setPosition(limit)
                    } else {
                        buffer.skip(stuffingLength)
                        if (buffer.bytesLeft() >= 4) {
                            if (StartCodes.peekInt(buffer.data, buffer.position) == 443) {
                                buffer.skip(4)
                                val headerLength = buffer.readUnsignedShort()
                                if (buffer.bytesLeft() < headerLength) {
                                    buffer.setPosition(limit)
                                    return@skipPackHeader
                                }
                                buffer.skip(headerLength)
                            }
                            while (buffer.bytesLeft() >= 4) {
                                val nextStartCode = StartCodes.peekInt(buffer.data, buffer.position)
                                // Packets are walked only while the top 24 bits equal 1 and the
                                // value is neither 442 nor 441.
                                if (nextStartCode == 442 || nextStartCode == 441 || nextStartCode ushr 8 != 1) {
                                    break
                                }
                                buffer.skip(4)
                                if (buffer.bytesLeft() < 2) {
                                    buffer.setPosition(limit)
                                    break
                                }
                                val packetLength = buffer.readUnsignedShort()
                                // Clamped to the limit, so a packet length past the peeked data
                                // ends the scan instead of moving beyond it.
                                buffer.setPosition(Math.min(buffer.limit, buffer.position + packetLength))
                            }
                        } else {
                            buffer.setPosition(limit)
                        }
                    }
                }
            }
            // Records where this pack ended, for the fallback result below.
            lastPackEnd = buffer.position
        }
        // No reference reached the target window. Returns type -2 with the last time seen and the
        // end of the last pack, or NOT_FOUND when no reference was readable at all.
        if (lastScrTime != -9223372036854775807L) {
            return SeekResult(-2, lastScrTime, inputPosition + lastPackEnd)
        }
        return SeekResult.NOT_FOUND
    }

    fun sendUnfold() {
        val device = extra as SimulatedDevice
        // Resets the device state under its lock, then sends the command to the peer id held by
        // the DelegateHolder.
        synchronized(device.lock) {
            device.resetState()
        }
        val message = ControlMessage(16)
        message.target = ((value as DelegateHolder).peer as PeerInfo).id
        message.type = 258
        message.command = DeviceCommand.UNFOLD
        MessageDispatcher.send(message)
    }

    fun logFailureEvent(result: R1_2?) {
        // Null results are ignored. Otherwise it builds an event from the stored billing context
        // plus the result and sends it. Any throwable is caught and passed to p0_2.g with the tag,
        // so no failure reaches the caller.
        if (result == null) {
            return
        }
        try {
            val builder: i2_2 = j2_2.t()
            builder.e(value as b2_2)
            builder.d()
            j2_2.n(builder.e as j2_2, result)
            (extra as BillingEventTransport).send(builder.b() as j2_2)
        } catch (t: Throwable) {
            com.google.android.gms.internal.play_billing.p0_2.g("BillingLogger")
        }
    }

    /**
     * Writes the reason into a rebuilt billing context and stores that in value before logging.
     * The reason therefore stays on every later event from this holder, even when result is null
     * and nothing is sent.
     */
    fun logFailureEventWithReason(result: R1_2?, reason: Int) {
        try {
            val builder: f1_2 = (value as b2_2).g() as a2_2
            builder.d()
            b2_2.n(builder.e as b2_2, reason)
            value = builder.b() as b2_2
            logFailureEvent(result)
        } catch (t: Throwable) {
            com.google.android.gms.internal.play_billing.p0_2.g("BillingLogger")
        }
    }

    /**
     * Same flow as logFailureEvent, but attaches a success result.
     */
    fun logSuccessEvent(result: T1_2?) {
        if (result == null) {
            return
        }
        try {
            val builder: i2_2 = j2_2.t()
            builder.e(value as b2_2)
            builder.d()
            j2_2.o(builder.e as j2_2, result)
            (extra as BillingEventTransport).send(builder.b() as j2_2)
        } catch (t: Throwable) {
            com.google.android.gms.internal.play_billing.p0_2.g("BillingLogger")
        }
    }

    /**
     * Builds and sends a usage event with the current billing context. Failures are caught the
     * same way as in the result loggers.
     */
    fun logUsageEvent(event: m2_2) {
        try {
            val eventTransport = extra as BillingEventTransport
            val builder: i2_2 = j2_2.t()
            builder.e(value as b2_2)
            builder.d()
            j2_2.r(builder.e as j2_2, event)
            eventTransport.send(builder.b() as j2_2)
        } catch (t: Throwable) {
            com.google.android.gms.internal.play_billing.p0_2.g("BillingLogger")
        }
    }

    override fun accept(client: Any?, completion: Any?) {
        val source = completion as CompletionSource
        // Kind 28 sends an authorization request and every other kind sends a sign-in request.
        // Both write the callback binder, the request from extra and the context's API metadata
        // into the service parcel in that order, then call zbb with code 1. checkNotNull throws
        // when extra holds no request.
        when (kind) {
            28 -> {
                val gmsClient: BaseGmsClient<*> = client as AuthorizationGmsClient
                val callback: IInterface = ResultCallbackStub(value as AuthorizationApiClient, source)
                val service: BaseServiceProxy = gmsClient.getService() as AuthorizationService
                val request = Preconditions.checkNotNull(extra as AuthorizationRequest?)
                val metadata: ApiMetadata = ApiMetadataHelper.fromContext(gmsClient.context)
                val parcel = service.zba()
                parcel.writeStrongBinder(callback.asBinder())
                ParcelHelper.writeTypedObject(parcel, request)
                ParcelHelper.writeTypedObject(parcel, metadata)
                service.zbb(1, parcel)
            }
            else -> {
                val gmsClient: BaseGmsClient<*> = client as SignInGmsClient
                val callback: IInterface = ResultCallbackStub(value as SignInApiClient, source, 2)
                val service: BaseServiceProxy = gmsClient.getService() as SignInService
                val request = Preconditions.checkNotNull(extra as BeginSignInRequest?)
                val metadata: ApiMetadata = ApiMetadataHelper.fromContext(gmsClient.context)
                val parcel = service.zba()
                parcel.writeStrongBinder(callback.asBinder())
                ParcelHelper.writeTypedObject(parcel, request)
                ParcelHelper.writeTypedObject(parcel, metadata)
                service.zbb(1, parcel)
            }
        }
    }

    override fun acquireLatestImage(): ImageProxy? {
        // Acquired images pass through wrapImage, so a null from the reader stays null.
        return wrapImage((value as L1_2).acquireLatestImage())
    }

    override fun getImageFormat(): Int {
        return (value as L1_2).b()
    }

    override fun reset() {
        (value as L1_2).c()
    }

    override fun close() {
        (value as L1_2).close()
    }

    override fun addListener(listener: ValueConsumer, executor: Executor) {
        // Wraps the listener in a ForwardingListener bound to this holder before registering it
        // with the reader on the given executor.
        val forwarding = ForwardingListener(6, this, listener)
        (value as L1_2).e(forwarding, executor)
    }

    override fun getImageCount(): Int {
        return (value as L1_2).f()
    }

    override fun flushBuffer() {
        // Resets the seek buffer to the empty byte array, dropping data left from the last search.
        val empty = MediaBytes.EMPTY
        val buffer = extra as ParsableBuffer
        buffer.reset(empty, empty.size)
    }

    override fun getHeight(): Int {
        return (value as L1_2).getHeight()
    }

    override fun getSurface(): Surface? {
        return (value as L1_2).getSurface()
    }

    override fun getWidth(): Int {
        return (value as L1_2).getWidth()
    }

    override fun acquireNextImage(): ImageProxy? {
        return wrapImage((value as L1_2).h())
    }

    /**
     * Applies each operation to the edit buffer in extra, in list order. On success it builds a
     * new EditorValue from the buffer's text, selection and composition and stores it in value. If
     * an operation throws, the operations before it stay applied, value is not updated, and a
     * RuntimeException reports the buffer state.
     */
    fun applyEdits(list: List<*>): EditorValue {
        var selectionOverride: SelectionRange? = null
        var failedCommand: EditOperation? = null
        try {
            val size = list.size
            failedCommand = null
            for (index in 0 until size) {
                failedCommand = list[index] as EditOperation
                failedCommand.applyTo(extra as EditBuffer)
            }
        } catch (ex: Exception) {
            val builder = StringBuilder()
            val length = ((extra as EditBuffer).text as GapText).length()
            val composition = (extra as EditBuffer).composition().toString()
            val buffer = extra as EditBuffer
            builder.append(
                "Error while applying EditCommand batch to buffer (length=" + length + ", composition=" + composition +
                    ", selection=" + SelectionRange.describe(SelectionRanges.of(buffer.selectionStart, buffer.selectionEnd)) + "):"
            )
            builder.append('\n')
            // failedCommand still refers to the operation that threw, so comparing by identity
            // marks that entry with " > ". The same instance listed twice is marked on both lines.
            list.joinTo(builder, transform = { command -> (if (failedCommand === command) " > " else "   ") + command })
            val message = builder.toString()
            throw RuntimeException(message, ex)
        }
        val buffer = extra as EditBuffer
        val text = StyledText((buffer.text as GapText).toString())
        val current = extra as EditBuffer
        val selection = SelectionRanges.of(current.selectionStart, current.selectionEnd)
        val selectionRange = SelectionRange(selection)
        // If the previous value's selection was not collapsed, the buffer's selection is kept as
        // is. Otherwise it is rebuilt from its min and max, so start 7 and end 3 become 3 to 7.
        if (!SelectionRange.isCollapsed((value as EditorValue).selection)) {
            selectionOverride = selectionRange
        }
        val newSelection = if (selectionOverride != null) selectionOverride.packed
            else SelectionRanges.of(SelectionRange.min(selection), SelectionRange.max(selection))
        val composition = (extra as EditBuffer).composition()
        val newValue = EditorValue(text, newSelection, composition)
        value = newValue
        return newValue
    }

    /**
     * True when an override or the delegate has a record for this quality.
     */
    override fun hasEntry(quality: Int): Boolean = findRecord(quality) != null

    @Throws(GeneralSecurityException::class)
    fun createKey(): SivKeyParameters {
        // Both the size set by setKeySize and a variant in extra are required; if either is
        // missing, this throws.
        val keySize = value as Int?
        if (keySize == null) {
            throw GeneralSecurityException("Key size is not set")
        }
        if ((extra as SivVariant?) == null) {
            throw GeneralSecurityException("Variant is not set")
        }
        return SivKeyParameters(keySize, extra as SivVariant)
    }

    fun wrapImage(proxy: ImageProxy?): WrappedImageProxy? {
        if (proxy == null) {
            return null
        }
        val tags: ImageTags
        // Uses the tag source's key and the first of its values as the image tag, then clears
        // extra. Only the first wrapped image gets the tag, and later images get empty tags. The
        // wrapper keeps the image's own size and timestamp.
        if ((extra as CaptureTagSource?) == null) {
            tags = ImageTags.EMPTY
        } else {
            val source = extra as CaptureTagSource
            val pair = android.util.Pair(source.tagKey, source.tagValues.get(0))
            val map = ArrayMap<String, Any?>()
            map.put(pair.first as String, pair.second)
            tags = ImageTags(map)
        }
        extra = null
        return WrappedImageProxy(
            proxy, Size(proxy.width, proxy.height),
            ImageInfoAdapter(ImageMetadata(null, tags, proxy.getImageInfo().getTimestamp()))
        )
    }

    fun sendDon() {
        // Unlike sendUnfold, it refreshes the holder first and takes the device from the holder
        // rather than from extra. It then follows the same reset-then-send sequence with the DON
        // command.
        val holder = value as DelegateHolder
        holder.refresh()
        val device = holder.device as SimulatedDevice
        synchronized(device.lock) {
            device.resetState()
        }
        val message = ControlMessage(16)
        message.target = (holder.peer as PeerInfo).id
        message.type = 258
        message.command = DeviceCommand.DON
        MessageDispatcher.send(message)
    }

    /**
     * Walks children from fromIndex toward toIndex, excluding toIndex; fromIndex 5 and toIndex -1
     * scan 5 down to 0. Returns the first child matching the preferred flags, otherwise the last
     * child matching the acceptable flags, otherwise null. A zero flag set skips that check.
     */
    fun findView(fromIndex: Int, toIndex: Int, preferredFlags: Int, acceptableFlags: Int): View? {
        val callback = value as ViewBoundsCallback
        val parentStart = callback.getParentStart()
        val parentEnd = callback.getParentEnd()
        val step = if (toIndex > fromIndex) 1 else -1
        var acceptableMatch: View? = null
        var index = fromIndex
        while (index != toIndex) {
            val child = callback.getChildAt(index)
            val childStart = callback.getChildStart(child)
            val childEnd = callback.getChildEnd(child)
            val flags = extra as BoundFlags
            flags.parentStart = parentStart
            flags.parentEnd = parentEnd
            flags.childStart = childStart
            flags.childEnd = childEnd
            if (preferredFlags != 0) {
                flags.flags = preferredFlags
                if (flags.matches()) {
                    return child
                }
            }
            if (acceptableFlags != 0) {
                flags.flags = acceptableFlags
                if (flags.matches()) {
                    acceptableMatch = child
                }
            }
            index += step
        }
        return acceptableMatch
    }

    @Throws(GeneralSecurityException::class)
    fun convertToObject(protoEnum: Enum<*>): Any {
        // Looks the enum up in the map in value. A missing mapping throws instead of returning
        // null.
        @Suppress("UNCHECKED_CAST")
        val result = (value as Map<Any?, Any?>)[protoEnum]
        if (result == null) {
            throw GeneralSecurityException("Unable to convert proto enum: " + protoEnum)
        }
        return result
    }

    override fun onComplete(task: Task<Any?>) {
        // Removes the finished task's source from the registry's pending set under the registry
        // lock, whether the task succeeded or failed.
        val registry = value as TaskRegistry
        val source = extra as CompletionSource
        synchronized(registry.lock) {
            registry.pendingSources.remove(source)
        }
    }

    override fun onResponse(call: HttpCall, response: HttpResponse) {
        (extra as ExecutorCallbackCall).callbackExecutor.execute(DispatchRunnable(11, this, value as HttpCallback, response))
    }

    /**
     * Success only removes the buffer from the pending set.
     */
    override fun onSuccess(result: Any?) {
        (extra as EncoderTask).encoder.pendingBuffers.remove(value as EncodedBuffer)
    }

    /**
     * Reads backend entries from the discovery service's manifest metadata on the first call and
     * caches the name-to-class map in extra. For each key starting with "backend:", every trimmed,
     * non-empty comma-separated name in its value maps to the text after that prefix. For example,
     * key "backend:com.example.Factory" with value "cct, cct2" maps both names to
     * com.example.Factory.
     */
    fun createBackend(name: String): CctBackendFactory? {
        if ((extra as Map<*, *>?) == null) {
            val context = value as Context
            var metaData: BaseBundle?
            try {
                val packageManager = context.packageManager
                if (packageManager != null) {
                    // Flag 128 is PackageManager.GET_META_DATA; without it, metaData would not be
                    // filled in.
                    val serviceInfo: ServiceInfo? = packageManager.getServiceInfo(
                        ComponentName(context, TransportBackendDiscovery::class.java), 128
                    )
                    if (serviceInfo != null) {
                        metaData = serviceInfo.metaData
                    } else {
                        metaData = null
                    }
                } else {
                    metaData = null
                }
            } catch (e: PackageManager.NameNotFoundException) {
                // A missing service, like a null package manager, yields an empty map, and that
                // map is cached as well.
                metaData = null
            }
            val backends: Map<*, *>
            if (metaData == null) {
                backends = Collections.EMPTY_MAP
            } else {
                val found = HashMap<String, String>()
                for (key in metaData.keySet()) {
                    val entry = metaData.get(key)
                    if (entry is String && key.startsWith("backend:")) {
                        val names = entry.split(",")
                        for (part in names) {
                            val trimmed = part.trim()
                            if (!trimmed.isEmpty()) {
                                found.put(trimmed, key.substring(8))
                            }
                        }
                    }
                }
                backends = found
            }
            extra = backends
        }
        @Suppress("UNCHECKED_CAST")
        val className = (extra as Map<String, String>)[name]
        if (className == null) {
            return null
        }
        // An unknown name returns null, and so does any listed reflection failure while loading or
        // instantiating the class.
        try {
            return Class.forName(className).asSubclass(CctBackendFactory::class.java).getDeclaredConstructor()
                .newInstance()
        } catch (e: ClassNotFoundException) {
            StringBuilder("Class ").append(className).append(" is not found.")
        } catch (e: IllegalAccessException) {
            StringBuilder("Could not instantiate ").append(className).append(".")
        } catch (e: InstantiationException) {
            StringBuilder("Could not instantiate ").append(className).append(".")
        } catch (e: NoSuchMethodException) {
            "Could not instantiate " + className
        } catch (e: InvocationTargetException) {
            "Could not instantiate " + className
        }
        return null
    }

    fun getDependentWorkIds(id: String?): ArrayList<String?> {
        // Returns the ids of work specs that depend on the given prerequisite. A null id binds SQL
        // NULL, which an = comparison never matches, so the list comes back empty.
        val statement = QueryStatement.acquire(1, "SELECT work_spec_id FROM dependency WHERE prerequisite_id=?")
        if (id == null) {
            statement.bindNull(1)
        } else {
            statement.bindString(1, id)
        }
        val db: WorkDatabase = value as WorkDatabase_Impl
        db.b()
        val cursor: Cursor = DatabaseQueries.query(db, statement)
        val list: ArrayList<String?>
        try {
            list = ArrayList(cursor.count)
            while (cursor.moveToNext()) {
                list.add(if (cursor.isNull(0)) null else cursor.getString(0))
            }
        } finally {
            cursor.close()
            statement.release()
        }
        return list
    }

    override fun getRecord(quality: Int): ProfileRecord? {
        return findRecord(quality)
    }

    /**
     * An override wins even when it maps the quality to null, because containsKey is checked
     * rather than the value. Only qualities absent from the map reach the delegate.
     */
    fun findRecord(quality: Int): ProfileRecord? {
        @Suppress("UNCHECKED_CAST")
        val overrides = extra as HashMap<Any?, Any?>?
        if (overrides != null && overrides.containsKey(quality)) {
            return overrides[quality] as ProfileRecord?
        }
        return (value as ProfileSource).getRecord(quality)
    }

    /**
     * Uses the same bounds setup as findView, with the fixed flag set 24579, and overwrites the
     * shared BoundFlags.
     */
    fun isViewFullyVisible(view: View): Boolean {
        val callback = value as ViewBoundsCallback
        val parentStart = callback.getParentStart()
        val parentEnd = callback.getParentEnd()
        val childStart = callback.getChildStart(view)
        val childEnd = callback.getChildEnd(view)
        val flags = extra as BoundFlags
        flags.parentStart = parentStart
        flags.parentEnd = parentEnd
        flags.childStart = childStart
        flags.childEnd = childEnd
        flags.flags = 24579
        return flags.matches()
    }

    override fun then(task: Task<*>): Any? {
        val client = value as RpcClient
        // Failed tasks, and results without a "google.messenger" entry, are returned unchanged.
        // Otherwise the bundle in extra is sent through the client, and the reply's result is
        // extracted on the direct executor.
        if (!task.isSuccessful) {
            return task
        }
        val result: BaseBundle? = task.result as Bundle?
        if (result != null && result.containsKey("google.messenger")) {
            return client.send(extra as Bundle).continueOn(MessagingExecutors.DIRECT, ResponseContinuations.EXTRACT_RESULT)
        }
        return task
    }

    fun postStatus(status: Status) {
        @Suppress("UNCHECKED_CAST")
        (value as MutableLiveData<Status>).postValue(status)
        val renderer = extra as StatusRenderer
        if (status is SuccessStatus) {
            renderer.renderSuccess(status)
            return
        }
        if (status is FailureStatus) {
            renderer.renderFailure(status.error)
        }
    }

    /**
     * Events without a name are dropped, and missing params become an empty bundle. Params whose
     * "_o" entry equals "clx" go to the sink in value, and all others go to the sink in extra. A
     * null sink drops the event.
     */
    fun handleAnalyticsEvent(bundle: Bundle) {
        Objects.toString(bundle)
        Log.isLoggable("FirebaseCrashlytics", 2)
        val name = bundle.getString("name")
        if (name != null) {
            var params = bundle.getBundle("params")
            if (params == null) {
                params = Bundle()
            }
            val sink: AnalyticsEventSink?
            if ("clx" == params.getString("_o")) {
                sink = value as TaskExecutors?
            } else {
                sink = extra as AnalyticsEventReceiver?
            }
            if (sink != null) {
                sink.onEvent(params, name)
            }
        }
    }

    fun releaseLock() {
        // Releases the lock before closing the channel it came from, and swallows IOException.
        try {
            (extra as FileLock).release()
            (value as FileChannel).close()
        } catch (e: IOException) {
        }
    }

    /**
     * Increments the counter in the current pair and stores it with the new data.
     */
    fun emit(data: Any) {
        val flow = value as MutableFlow
        val next = Pair(((flow.getValue() as Pair<*, *>).first as Number).toInt() + 1, data)
        flow.updateState(null, next)
    }

    @Throws(InvalidAlgorithmParameterException::class)
    fun setKeySize(keySize: Int) {
        // Accepts only 32, 48 or 64. Any other size throws and leaves value unchanged.
        if (keySize != 32 && keySize != 48 && keySize != 64) {
            throw InvalidAlgorithmParameterException(
                String.format(
                    "Invalid key size %d; only 32-byte, 48-byte and 64-byte AES-SIV keys are supported",
                    Integer.valueOf(keySize)
                )
            )
        }
        value = keySize
    }

    /**
     * Reverse of convertToObject, using the map in extra; a missing mapping throws.
     */
    @Throws(GeneralSecurityException::class)
    fun convertToEnum(key: Any?): Enum<*> {
        @Suppress("UNCHECKED_CAST")
        val result = (extra as Map<Any?, Any?>)[key] as Enum<*>?
        if (result == null) {
            throw GeneralSecurityException(Messages.withPrefix(key, "Unable to convert object enum: "))
        }
        return result
    }

    companion object {
        @JvmStatic
        fun tryAcquireLock(context: Context): ComponentHolder? {
            var lock: FileLock? = null
            var channel: FileChannel? = null
            try {
                val file = File(context.filesDir, "generatefid.lock")
                channel = RandomAccessFile(file, "rw").channel
                lock = channel.lock()
                return ComponentHolder(10, channel, lock)
            } catch (e: IOException) {
            } catch (e: Error) {
            } catch (e: OverlappingFileLockException) {
            }
            if (lock != null) {
                try {
                    lock.release()
                } catch (e: IOException) {
                }
            }
            if (channel != null) {
                try {
                    channel.close()
                } catch (e: IOException) {
                }
            }
            return null
        }
    }
}
