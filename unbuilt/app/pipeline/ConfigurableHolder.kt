/*
 * A multi-purpose holder in which each constructor fixes a type tag and stores one object in
 * value, and each method casts value to the single type it needs. A method therefore works only on
 * a holder built by the matching constructor; any other holder fails at the cast. The roles are
 * codec input queueing, blockstore remote calls picked by type, track labels built from Resources,
 * a secure-registrar delegate with state callbacks, per-id entry tracking across batches, a scope
 * stack for data items, prefetch scheduling, and capture-session failure handling. Only
 * toTrackSamples and the scope methods keep state between calls, in the map or stack held in
 * value.
 */
package app.pipeline

import acdc.AcdcSecureRegistrar
import acdc.RegisterAppContinuation
import acdc.UnregisterAppContinuation
import analytics.EventConnector
import analytics.EventConnectorImpl
import android.content.Context
import android.content.res.Resources
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.media.MediaCodec
import android.os.Bundle
import android.os.IInterface
import android.os.Parcel
import android.text.TextUtils
import androidx.camera.camera2.internal.compat.quirk.ExtraSupportedSurfaceCombinationsQuirk
import androidx.camera.camera2.internal.compat.quirk.SmallDisplaySizeQuirk
import androidx.work.impl.WorkDatabase
import app.core2.AppRuntimeHelper
import app.dispatch.ItemList
import app.input.KeyRepository
import app.input.StateCallbackRemoval
import app.input.StoreInitializer
import blockstore.BaseServiceProxy
import blockstore.BlockstoreApiClient
import blockstore.BlockstoreClientImpl
import blockstore.BlockstoreServiceProxy
import blockstore.DeleteBytesCallback
import blockstore.ParcelCodec
import blockstore.RetrieveBytesCallback
import callbacks.DispatchingCallback
import cameracompat.CameraDeviceWrapper
import capture.SessionHandler
import codec.CryptoData
import collection.LongObjectMap
import com.google.android.gms.auth.blockstore.DeleteBytesRequest
import com.google.android.gms.auth.blockstore.RetrieveBytesRequest
import com.google.android.gms.common.api.internal.RemoteCall
import com.google.android.gms.common.internal.BaseGmsClient
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable
import com.google.android.gms.internal.measurement.L1_2
import concurrency.CoroutineLaunchers
import concurrency.DispatcherRegistry
import coordinates.PositionMapper
import diagnostics.TagLogger
import entries.EntryChange
import entries.EntryRecord
import entries.EventEntry
import eventlog.EventSink
import futures.ResultCallback
import itemmeasure.ItemPrefetchCallback
import itemprovider.ItemProvider
import itemprovider.ItemProviderState
import java.io.IOException
import java.util.ArrayDeque
import java.util.Locale
import java.util.Objects
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.E_2
import lazylist.ListLayout
import lazylist.ListState
import lease.FailedLease
import lifecycle.Component
import logging.AppLog
import media.MimeTypeUtil
import media.TrackFormat
import mediautil.PlatformInfo
import nodes.NodeItem
import packed.PackedValue
import prefetch.PrefetchHandle
import prefetchitems.LinePrefetchCallback
import quirks.QuirkRegistry
import registration.RegistrationCallback
import scheduling.RootContext
import shared.CaptureSession
import shared.EventBatch
import shared.SessionStates
import strings.StringFormat
import tasks.TaskCompletion

public class ConfigurableHolder : CodecInputQueue, EventSink, Component, RemoteCall<Any?, Any?>, ResultCallback<Any?> {
	/**
	 * Set by the constructor. Only accept reads it, to choose between the delete and retrieve
	 * calls.
	 */
	@JvmField
	public val type: Int

	@JvmField
	public val value: Any?

	public constructor(value: Any?, type: Int) {
		this.type = type
		this.value = value
	}

	public constructor(client: BlockstoreApiClient?, requestParams: AbstractSafeParcelable?, type: Int) {
		this.type = type
		this.value = requestParams
	}

	public constructor(workDatabase: WorkDatabase) {
		type = 7
		value = workDatabase
	}

	public constructor(resources: Resources) {
		type = 0
		value = resources
	}

	public constructor(session: CameraCaptureSession, extra: SessionHandler?) {
		type = 9
		value = session
	}

	public constructor(device: CameraDevice?) {
		type = 10
		// requireNonNull makes a null device fail here with a NullPointerException instead of
		// inside the wrapper.
		value = CameraDeviceWrapper(Objects.requireNonNull(device), null)
	}

	// Type 17 holds a stack of scopes, 18 and 19 hold device quirks, the rest a long-keyed map.
	public constructor(i: Int) {
		type = i
		value = when (i) {
			17 -> ArrayDeque<Long>(16)
			18 -> QuirkRegistry.all.get(SmallDisplaySizeQuirk::class.java) as SmallDisplaySizeQuirk?
			19 -> QuirkRegistry.all.get(ExtraSupportedSurfaceCombinationsQuirk::class.java) as ExtraSupportedSurfaceCombinationsQuirk?
			else -> LongObjectMap(null)
		}
	}

	public override fun setParameters2(bundle: Bundle) {
		(value as MediaCodec).setParameters(bundle)
	}

	/**
	 * Builds the binder call for a blockstore request. The parcel gets the interface token, then a
	 * new callback bound to the task completion as a strong binder, then the typed request.
	 */
	public override fun accept(clientObj: Any?, callback: Any?) {
		val request = value
		val kind = type
		val client: BaseGmsClient<*> = clientObj as BlockstoreClientImpl
		val completion = callback as TaskCompletion?
		when (kind) {
			// Type 3 sends a DeleteBytesRequest with transaction 13. Every other type sends a
			// RetrieveBytesRequest with transaction 12, so value must be the request matching the
			// type.
			3 -> {
				val binderCallback: IInterface = DeleteBytesCallback(1, completion)
				val service: BaseServiceProxy = client.getService() as BlockstoreServiceProxy
				val parcel: Parcel = service.obtainAndWriteInterfaceToken()
				val marker = ParcelCodec.marker
				parcel.writeStrongBinder(binderCallback.asBinder())
				ParcelCodec.writeTypedObject(parcel, request as DeleteBytesRequest?)
				service.transactAndReadExceptionReturnVoid(13, parcel)
			}

			else -> {
				val binderCallback: IInterface = RetrieveBytesCallback(0, completion)
				val service: BaseServiceProxy = client.getService() as BlockstoreServiceProxy
				val parcel: Parcel = service.obtainAndWriteInterfaceToken()
				val marker = ParcelCodec.marker
				parcel.writeStrongBinder(binderCallback.asBinder())
				ParcelCodec.writeTypedObject(parcel, request as RetrieveBytesRequest?)
				service.transactAndReadExceptionReturnVoid(12, parcel)
			}
		}
	}

	/**
	 * Both queue methods pass offset 0, so input must begin at the start of the buffer at index;
	 * only the clear path passes a size.
	 */
	public override fun queueSecureInputBuffer2(index: Int, cryptoHolder: CryptoData, timeUs: Long, flags: Int) {
		val cryptoInfo = cryptoHolder.cryptoInfo
		(value as MediaCodec).queueSecureInputBuffer(index, 0, cryptoInfo, timeUs, flags)
	}

	public override fun queueInputBuffer2(index: Int, size: Int, timeUs: Long, flags: Int) {
		(value as MediaCodec).queueInputBuffer(index, 0, size, timeUs, flags)
	}

	public override fun release() {
	}

	/**
	 * An empty tag or "und" gives no language name. Otherwise the tag's display name in the
	 * display locale has its first code point upper-cased, so "français" becomes "Français". The
	 * name is joined with the role label; only when both are empty does the format's own label
	 * serve, and after that the empty string.
	 */
	public fun buildLanguageLabel(format: TrackFormat): String {
		val language = format.language
		val empty = TextUtils.isEmpty(language)
		val fallback = ""
		var displayName: String
		if (!empty && "und" != language) {
			val locale = Locale.forLanguageTag(language)
			val deviceInfo = PlatformInfo.deviceInfo
			val displayLocale = Locale.getDefault(Locale.Category.DISPLAY)
			displayName = locale.getDisplayName(displayLocale)
			if (!TextUtils.isEmpty(displayName)) {
				try {
					// Offsetting by one code point keeps a surrogate pair together, so a first
					// character outside the BMP is upper-cased whole.
					val offsetByCodePoints = displayName.offsetByCodePoints(0, 1)
					displayName = displayName.substring(0, offsetByCodePoints).uppercase(displayLocale) +
						displayName.substring(offsetByCodePoints)
				} catch (e: IndexOutOfBoundsException) {
					// Keeps the name without a capitalized first letter.
				}
			} else {
				displayName = ""
			}
		} else {
			displayName = ""
		}

		var label = joinNonEmpty(displayName, buildRoleLabel(format))
		if (TextUtils.isEmpty(label)) {
			val formatLabel = format.label
			label = if (!TextUtils.isEmpty(formatLabel)) formatLabel else fallback
		}
		return label
	}

	/**
	 * Each role bit that is present adds one resource string, in the fixed order 2, 4, 8, then
	 * either bit of 0x440, joined through joinNonEmpty. Flags 6 give the first two strings joined;
	 * flags 0 give the empty string.
	 */
	public fun buildRoleLabel(format: TrackFormat): String {
		val roleFlags = format.roleFlags
		val resources = value as Resources
		var label: String = if ((roleFlags and 2) != 0) resources.getString(2131820650) else ""
		val flags = format.roleFlags
		if ((flags and 4) != 0) {
			label = joinNonEmpty(label, resources.getString(2131820653))
		}

		if ((flags and 8) != 0) {
			label = joinNonEmpty(label, resources.getString(2131820652))
		}

		if ((flags and 0x440) != 0) {
			return joinNonEmpty(label, resources.getString(2131820651))
		}

		return label
	}

	public override fun flush() {}

	/**
	 * When the MIME type gives -1, the type is inferred in this order: codecs naming a video type
	 * or any known dimension give 2, codecs naming an audio type or a known channel count or
	 * sample rate give 1, and otherwise it stays -1.
	 */
	public fun buildTrackLabel(format: TrackFormat): String {
		var trackType = MimeTypeUtil.trackTypeOf(format.sampleMimeType)
		val channels = format.channelCount
		val height = format.height
		val width = format.width
		if (trackType == -1) {
			val codecs = format.codecs
			trackType = if (MimeTypeUtil.videoMimeTypeOf(codecs) != null) {
				2
			} else if (MimeTypeUtil.audioMimeTypeOf(codecs) != null) {
				1
			} else if (width != -1 || height != -1) {
				2
			} else if (channels != -1 || format.sampleRate != -1) {
				1
			} else {
				-1
			}
		}

		val resources = value as Resources
		val empty = ""
		val bitrate = format.bitrate
		val label: String
		if (trackType == 2) {
			val roleLabel = buildRoleLabel(format)
			val resolutionLabel = if (width != -1 && height != -1) resources.getString(2131820649, width, height) else ""
			// The bitrate is passed in millions, so 2500000 becomes 2.5 as the format argument.
			val bitrateLabel = if (bitrate != -1) resources.getString(2131820647, bitrate / 1000000.0f) else empty
			label = joinNonEmpty(roleLabel, resolutionLabel, bitrateLabel)
		} else if (trackType == 1) {
			val languageLabel = buildLanguageLabel(format)
			// Counts 3, 4, 5 and anything above 8 share the last string; 6 and 7 share one.
			val channelLabel = when {
				channels == -1 || channels < 1 -> ""
				channels == 1 -> resources.getString(2131820648)
				channels == 2 -> resources.getString(2131820657)
				channels == 6 || channels == 7 -> resources.getString(2131820659)
				channels == 8 -> resources.getString(2131820660)
				else -> resources.getString(2131820658)
			}
			val bitrateLabel = if (bitrate != -1) resources.getString(2131820647, bitrate / 1000000.0f) else empty
			label = joinNonEmpty(languageLabel, channelLabel, bitrateLabel)
		} else {
			label = buildLanguageLabel(format)
		}

		// An empty label falls back to a format built from a non-blank raw language tag, and then
		// to a fixed resource string.
		if (!label.isEmpty()) {
			return label
		}
		val language = format.language
		if (language != null && !language.trim { it <= ' ' }.isEmpty()) {
			return resources.getString(2131820662, language)
		}
		return resources.getString(2131820661)
	}

	// Always reports false; a valid index only has its entry type-checked.
	public fun hasItem(index: Int): Boolean {
		if (index >= 0) {
			val items = value as ItemList
			if (index < items.count) {
				val entry = items.entryAt(index).content as NodeItem?
			}
		}
		return false
	}

	/**
	 * Empty parts are skipped. The first non-empty part is taken as is, and each later one is
	 * combined with the text so far through a two-argument format string; ("", "A", "B") yields
	 * that format applied to "A" and "B". Resources are needed only when two parts are non-empty.
	 */
	public fun joinNonEmpty(vararg parts: String): String {
		var string = ""
		for (part in parts) {
			if (!part.isEmpty()) {
				string = if (TextUtils.isEmpty(string)) part else (value as Resources).getString(2131820646, string, part)
			}
		}

		return string
	}

	/**
	 * Pairs each entry in the batch with its previous state. A stored record supplies the earlier
	 * time and active flag, and its screen position mapped through sampleTimeConverter. With no
	 * record, the entry's own time and position are used and it counts as previously inactive.
	 * Because the map in value carries state between calls, batches must be passed in order.
	 */
	public fun toTrackSamples(sampleSource: EventBatch, sampleTimeConverter: PositionMapper): L1_2 {
		val entries = sampleSource.entries as ArrayList<*>
		val size = entries.size
		val changes = LongObjectMap(size)
		val count = entries.size
		for (index in 0 until count) {
			val entry = entries.get(index) as EventEntry
			val id = entry.id
			val records = value as LongObjectMap
			val record = records.get(id) as EntryRecord?
			val previousTime: Long
			val previousActive: Boolean
			val previousPosition: Long
			if (record == null) {
				previousTime = entry.time
				previousPosition = entry.position
				previousActive = false
			} else {
				previousPosition = sampleTimeConverter.mapPosition(record.screenPosition)
				previousTime = record.time
				previousActive = record.active
			}
			changes.put(
				entry.id,
				EntryChange(
					entry.id,
					entry.time,
					entry.position,
					entry.active,
					entry.pressure,
					previousTime,
					previousPosition,
					previousActive,
					entry.kind,
					entry.history,
					entry.scrollDelta,
					entry.originalPosition
				)
			)
			// Only active entries are remembered for the next batch.
			val active = entry.active
			// Removing a record on inactivity means an id that reappears later starts with no
			// earlier record.
			if (active) {
				records.put(entry.id, EntryRecord(entry.time, entry.screenPosition, active))
			} else {
				records.remove(entry.id)
			}
		}
		return L1_2(changes, sampleSource)
	}

	public override fun logEvent(bundle: Bundle) {
		((value as EventConnector) as EventConnectorImpl).logEvent("clx", "_ae", bundle)
	}

	/**
	 * Reads the provider between releaseSnapshot and restoreSnapshot, with the restore in finally
	 * so the previous snapshot comes back even if a read or cast throws. One prefetch is scheduled
	 * per (item index, packed constraints) pair of line i, and all callbacks share one counter
	 * that starts at 1. With no provider, the list is empty.
	 */
	public fun buildCameraInfos(i: Int): ArrayList<Any?> {
		val list = ArrayList<Any?>()
		val state = value as ItemProviderState
		val snapshot = AppRuntimeHelper.getCurrentSnapshot()
		val readObserver = if (snapshot != null) snapshot.readObserver() else null
		val newSnapshot = AppRuntimeHelper.releaseSnapshot(snapshot)
		try {
			// useCachedProvider picks the cached provider over the observed state value.
			val currentCameras = if (state.useCachedProvider) state.cachedProvider else state.providerState.value as ItemProvider?
			if (currentCameras != null) {
				val counter = E_2(0)
				counter.d = 1
				@Suppress("UNCHECKED_CAST")
				val lineItems = (currentCameras.lineItems as (Int) -> Any?).invoke(i) as List<*>
				val size = lineItems.size
				for (index in 0 until size) {
					val pair = lineItems.get(index) as Pair<*, *>
					val scheduler = state.prefetchScheduler
					val itemIndex = (pair.first as Number).toInt()
					val constraints = (pair.second as PackedValue).raw
					val delegate = ItemProviderState.sharedDelegate
					list.add(scheduler.schedule(itemIndex, constraints, false, LinePrefetchCallback(null, counter, lineItems, i, currentCameras)))
				}
			}
		} finally {
			AppRuntimeHelper.restoreSnapshot(snapshot, newSnapshot, readObserver)
		}
		return list
	}

	/**
	 * The request tracker is reset under the session lock on every failure. The session is closed
	 * only when its state ordinal is 4, 5 or 6 and the failure is not a CancellationException, so
	 * cancelled futures never close it.
	 */
	public override fun onFailure(failure: Throwable) {
		val session = value as CaptureSession
		synchronized(session.lock) {
			session.requestTracker.reset()
			val ordinal = SessionStates.ordinal(session.state)
			if ((ordinal == 4 || ordinal == 5 || ordinal == 6) && failure !is CancellationException) {
				val currentState = session.state
				TagLogger.log(5, "CaptureSession")
				session.close()
			}
		}
	}

	public override fun onSuccess(result: Any?) {
		val ignored = result as Void?
	}

	@Throws(IOException::class)
	public fun assertComplete() {
		// A non-empty stack means a data item was left open; the message reports its depth and its
		// top scope.
		val stack = value as ArrayDeque<*>
		if (!stack.isEmpty()) {
			val message = "data item not completed, stackSize: " + stack.size + " scope: " + peekScope()
			throw IOException(message)
		}
	}

	@Throws(IOException::class)
	public fun expectScope(scope: Long) {
		// Passes when the top scope equals scope, or when it is anything other than -1 or -2. For
		// example, top 5 with scope 3 returns quietly, while top -1 with scope 3 throws an
		// IOException naming both. An empty stack reads as 0 and so passes.
		var current = peekScope()
		if (current != scope) {
			if (current != -1L) {
				if (current != -2L) {
					return
				}
				current = -2L
			}
			val message = StringFormat.buildMessage("expected non-string scope or scope ", " but found ", scope).append(current).toString()
			throw IOException(message)
		}
	}

	public fun peekScope(): Long {
		// An empty stack yields 0; otherwise the head of the deque is returned without removing
		// it.
		val stack = value as ArrayDeque<*>
		if (stack.isEmpty()) {
			return 0L
		}
		return stack.peek() as Long
	}

	public override fun shutdown() {}

	public override fun start() {
	}

	companion object {
		@JvmStatic
		public fun observeState(holder: ConfigurableHolder, i: Int): PrefetchHandle {
			val state = holder.value as ListState
			val snapshot = AppRuntimeHelper.getCurrentSnapshot()
			val readObserver = if (snapshot != null) snapshot.readObserver() else null
			val newSnapshot = AppRuntimeHelper.releaseSnapshot(snapshot)
			val currentState = try {
				state.layoutState.value as ListLayout
			} finally {
				AppRuntimeHelper.restoreSnapshot(snapshot, newSnapshot, readObserver)
			}
			val constraints = currentState.constraints
			val reverseLayout = state.reverseLayout
			val callback = ItemPrefetchCallback(i, currentState)
			return state.prefetchScheduler.schedule(i, constraints, reverseLayout, callback)
		}
	}
}
