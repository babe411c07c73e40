/*
 * Bundles many unrelated callbacks and helpers behind one class. Each constructor stores a kind
 * code and a per-kind object in data, and each method casts data to the type it needs, so a method
 * works only on an instance built by the matching constructor. For image loading,
 * computeMemoryCacheKey derives a CacheKey, readFromMemoryCache looks it up in the strong cache
 * and then the weak cache and checks that the size fits, and buildResultFromCache turns a hit into
 * a LoadSuccess. Other members set window bar appearance, build content info, report layout
 * bounds, update a versioned state cell, make a binder store call, complete futures and read a
 * settings JSON file.
 */
package coil.fetch

import android.content.ClipData
import android.graphics.Bitmap
import android.graphics.Region
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IInterface
import android.util.CloseGuard
import android.util.Log
import android.view.ContentInfo
import android.view.View
import android.view.Window
import android.view.WindowInsetsController

import androidx.profileinstaller.ProfileInstallReceiver

import blockstore.ParcelHelper
import blockstore.StoreBytesCallback
import blockstore.StoreClient
import blockstore.StoreService
import blockstore.StoreServiceClient

import cameraconfig.TargetOptions

import checks.StateChecks

import com.google.android.gms.auth.blockstore.StoreBytesData
import com.google.android.gms.common.api.internal.RemoteCall
import com.google.android.gms.internal.measurement.E1_2
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.w_2

import compat.ContentBuilder
import compat.ContentInfoApi
import compat.ContentPayload
import compat.InsetsControllerApi35
import compat.ViewController

import concurrent.ResultCallback
import concurrent.ResultCompleter

import config.MutableOptions

import core.CameraUseCase
import core.ClosableResource
import core.PlaceholderInfo

import coroutines.ScopeBuilder

import datastate.FinalState
import datastate.LoadedData
import datastate.NotLoaded
import datastate.ReadFailure
import datastate.StoreState
import datastate.UnsupportedState

import errors.NoBranchException

import fileio.StreamUtils

import files.FileStore

import flags.FlagState

import futures.ChainedFuture
import futures.FutureResolver

import io.flutter.plugins.camerax.H_2

import keys.KeyProducer

import layout.BoundsCallback
import layout.ItemLayoutManager
import layout.ItemLayoutParams

import loader.ImageLoaderCore
import loader.LoadListener
import loader.SizeContinuation

import loading.LoadOrigin

import memory.BitmapMemoryCache
import memory.CacheKey
import memory.CachedBitmap
import memory.WeakBitmapEntry

import observable.Observables

import platform.ContentInfoWrapper
import platform.RequestChecker
import platform.WindowInsetsImpl

import profile.InstallResultCallback

import request.ImageLoadRequest
import request.LoadOptions
import request.LoadSuccess
import request.ParameterEntry

import runner.DeferredAction

import sizeflow.FilteredFlow
import sizeflow.FlowAbort
import sizeflow.RunBlock

import sizing.PixelDimension
import sizing.ScaleMode
import sizing.SizeProvider
import sizing.TargetSize

import stateflow.StateCell
import stateflow.StateFlows

import taskresult.ResultSource

import transform.ImageTransformation

import utils.RequestUtils

import views.ViewSizeSource

import java.io.File
import java.io.FileInputStream
import java.io.Serializable
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch

import org.json.JSONObject

import kotlin.math.abs

class ImageLoaderHelper : ContentBuilder,
    SizeProvider, OnCompleteListener<Any?>, FutureResolver, InstallResultCallback, BoundsCallback,
    ResultCallback, RemoteCall<Any?, Any?> {

    /**
     * Selects the behaviour of onSuccess and onFailure (9, 10 or any other value) and records
     * which constructor built the instance.
     */
    @JvmField
    val kind: Int

    /**
     * Holds the per-kind object that the methods cast to their expected type; using the wrong
     * kind's method raises ClassCastException.
     */
    @JvmField
    var data: Any? = null

    /**
     * Leaves data null; flag is not stored.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    /**
     * Keeps only the request, which accept later writes into the outgoing parcel; client is not
     * stored.
     */
    constructor(client: StoreClient, request: StoreBytesData) {
        kind = 29
        data = request
    }

    constructor(value: Any?, kind: Int) {
        this.kind = kind
        data = value
    }

    /**
     * Keeps the loader, whose registry and memory cache the cache-key and cache-read methods use;
     * checker is not stored.
     */
    constructor(loader: ImageLoaderCore, checker: RequestChecker) {
        kind = 19
        data = loader
    }

    /**
     * Creates a fresh per-kind object for the listed codes; any code not listed gets an empty
     * HashSet.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            4 -> data = w_2(this)
            8 -> {
                val options = MutableOptions.create()
                data = options
                val targetClass = TargetOptions.TARGET_CLASS
                // The target class must be unset or already CameraUseCase; any other class is
                // rejected before the insert below overwrites it.
                val configured = options.retrieve(targetClass, null) as Class<*>?
                if (configured != null && configured != CameraUseCase::class.java) {
                    throw IllegalArgumentException("Invalid target class configuration for $this: $configured")
                }
                options.insert(targetClass, CameraUseCase::class.java)
                val targetName = TargetOptions.TARGET_NAME
                // A name is generated only when none is set, using the canonical class name, a
                // dash and a random UUID so that two instances get distinct names.
                if (options.retrieve(targetName, null) == null) {
                    options.insert(targetName, CameraUseCase::class.java.canonicalName + "-" + UUID.randomUUID())
                }
            }
            13 -> data = CopyOnWriteArrayList<Any?>()
            22 -> data = CloseGuard()
            24 -> data = StateFlows.create(NotLoaded.INSTANCE)
            25 -> data = Observables.mutableOf(false)
            28 -> data = Region()
            else -> data = HashSet<Any?>()
        }
    }

    constructor(store: FileStore) {
        kind = 14
        // The file is only referenced here; readSettingsJson checks whether it exists when it
        // reads it.
        data = File(store.filesDir as File, "com.crashlytics.settings.json")
    }

    constructor(flag: Boolean) {
        kind = 5
        data = FlagState(this, flag)
    }

    constructor(view: View) {
        kind = 2
        val controller = ViewController(view)
        controller.view = view
        data = controller
    }

    constructor(window: Window, view: View) {
        kind = 3
        // On API 35 and newer data holds an InsetsControllerApi35, which the bar-appearance
        // methods below would fail to cast to WindowInsetsImpl.
        data = if (Build.VERSION.SDK_INT >= 35) {
            InsetsControllerApi35(window)
        } else {
            WindowInsetsImpl(window)
        }
    }

    constructor(clip: ClipData, source: Int) {
        kind = 1
        data = ContentInfoApi.newBuilder(clip, source)
    }

    private fun ignoreFailure(error: Throwable) {}

    // Toggles light navigation bars (legacy flag plus insets controller appearance).
    fun setLightNavigationBars(value: Boolean) {
        // Requires the pre-35 WindowInsetsImpl from the window constructor.
        val impl = data as WindowInsetsImpl
        val controller = impl.controller as WindowInsetsController
        val window = impl.window as Window?
        if (value) {
            if (window != null) {
                val decorView = window.decorView
                // Updates the legacy decor view flag as well as the controller so that both
                // mechanisms agree; with no window only the controller is changed.
                decorView.systemUiVisibility = decorView.systemUiVisibility or 0x10
            }
            // The second argument is the mask, so only that appearance bit changes and other bar
            // appearance bits stay as they were.
            controller.setSystemBarsAppearance(16, 16)
            return
        }
        if (window != null) {
            val decorView = window.decorView
            // Clears only this bit with an inverted mask and leaves the other visibility flags
            // untouched.
            decorView.systemUiVisibility = decorView.systemUiVisibility and 0x10.inv()
        }
        controller.setSystemBarsAppearance(0, 16)
    }

    // Toggles light status bars (legacy flag plus insets controller appearance).
    fun setLightStatusBars(value: Boolean) {
        // Mirrors setLightNavigationBars with a different legacy flag and a different appearance
        // bit.
        val impl = data as WindowInsetsImpl
        val controller = impl.controller as WindowInsetsController
        val window = impl.window as Window?
        if (value) {
            if (window != null) {
                val decorView = window.decorView
                decorView.systemUiVisibility = decorView.systemUiVisibility or 0x2000
            }
            controller.setSystemBarsAppearance(8, 8)
            return
        }
        if (window != null) {
            val decorView = window.decorView
            decorView.systemUiVisibility = decorView.systemUiVisibility and 0x2000.inv()
        }
        controller.setSystemBarsAppearance(0, 8)
    }

    override fun setLinkUri(uri: Uri?) {
        // These builder methods require data to be the ContentInfo.Builder made by the ClipData
        // constructor.
        ContentInfoApi.setLinkUri(data as ContentInfo.Builder, uri)
    }

    override fun setExtras(bundle: Bundle?) {
        ContentInfoApi.setExtras(data as ContentInfo.Builder, bundle)
    }

    override fun setFlags(flags: Int) {
        ContentInfoApi.setFlags(data as ContentInfo.Builder, flags)
    }

    override fun build(): ContentPayload {
        // Each call builds a new ContentInfo from the builder's current state and wraps it twice.
        return ContentPayload(ContentInfoWrapper((data as ContentInfo.Builder).build()))
    }

    suspend fun runInCoroutine(delay: Int, result: (Any?) -> Any?) {
        try {
            // A FlowAbort from another owner is rethrown, so aborts meant for nested or outer
            // scopes still reach them.
            ScopeBuilder.runScoped(RunBlock(this, delay, result, null))
        } catch (abort: FlowAbort) {
            // Only swallow the abort raised for this owner.
            if (abort.owner !== this) {
                throw abort
            }
        }
    }

    override fun size(continuation: SizeContinuation): Any? {
        val source = data as ViewSizeSource
        // Suspends through the continuation until the filtered size flow yields its first element.
        return StateFlows.first(FilteredFlow(source.sizeFlow, 1), continuation)
    }

    fun getState(): StoreState {
        // Reads the current value without locking; updateState is the only writer shown here.
        return (data as StateCell).value as StoreState
    }

    override fun onComplete(task: Task<Any?>) {
        (data as CountDownLatch).countDown()
    }

    override fun accept(client: Any?, source: Any?) {
        val storeClient = client as StoreServiceClient
        val resultSource = source as ResultSource
        val callback: IInterface = StoreBytesCallback(0, resultSource)
        val service = storeClient.service as StoreService
        // The parcel is written in the order the remote side reads it: interface token, callback
        // binder, then the request. Changing that order breaks the transaction.
        val parcel = service.obtainAndWriteInterfaceToken()
        parcel.writeStrongBinder(callback.asBinder())
        ParcelHelper.writeParcelable(parcel, data as StoreBytesData)
        // Transaction code 10 selects the remote method, and any remote exception is read back and
        // rethrown.
        service.transactAndReadExceptionReturnVoid(10, parcel)
    }

    override fun onResult(code: Int, payload: Serializable?) {
        if (code == 6 || code == 7 || code == 8) {
            payload as Throwable?
        }
        (data as ProfileInstallReceiver).resultCode = code
    }

    /**
     * A lock-free update. When the current state is a read failure or NotLoaded, or is LoadedData
     * with an older version, the new state replaces it. A FinalState, or LoadedData whose version
     * is the same or newer, is written back unchanged. The loop retries only if another thread
     * changed the cell between the read and the compareAndSet.
     */
    fun updateState(newState: StoreState) {
        do {
            val cell = data as StateCell
            val current = cell.value
            var next = current as StoreState
            if (next !is ReadFailure && next != NotLoaded.INSTANCE) {
                if (next !is LoadedData) {
                    if (next is FinalState) {
                        // In a do-while, continue jumps to the condition, so
                        // compareAndSet(current, current) keeps the state unless the cell changed
                        // meanwhile.
                        continue
                    }
                    if (next is UnsupportedState) {
                        throw IllegalStateException("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
                    }
                    throw NoBranchException(0)
                }
                // Keep the current data unless the new state is newer.
                if (newState.version <= next.version) {
                    continue
                }
            }
            next = newState
        } while (!cell.compareAndSet(current, next))
    }

    fun computeMemoryCacheKey(
        request: ImageLoadRequest,
        input: Any,
        options: LoadOptions,
        listener: LoadListener
    ): CacheKey? {
        // Memory cache key override.
        request.memoryCacheKey?.let { return it }

        // Fallback to use the string returned by the key handlers.
        val keyers = (data as ImageLoaderCore).registry.keyers
        var key: String? = null
        // Keyers are tried in registry order. The first one whose registered class accepts the
        // input and whose key is non-null wins; a keyer returning null lets later keyers try.
        for (index in 0 until keyers.size) {
            val pair = keyers[index] as Pair<*, *>
            val keyer = pair.first as KeyProducer<Any>?
            if ((pair.second as Class<*>).isAssignableFrom(input.javaClass)) {
                key = (keyer as KeyProducer<Any>).key(input, options)
                if (key != null) {
                    break
                }
            }
        }
        if (key == null) {
            // With no keyer producing a key the request is not memory-cacheable, so no key is
            // returned.
            return null
        }

        // Collect the memory cache keys of the request parameters.
        val parameters = request.parameters.entryMap as Map<*, *>
        val cacheValues: Map<String, String> = if (parameters.isEmpty()) {
            emptyMap()
        } else {
            // Parameters without their own memory cache key are left out; LinkedHashMap keeps them
            // in parameter order.
            val collected = LinkedHashMap<String, String>()
            for (entry in parameters.entries) {
                val cacheKey = (entry.value as ParameterEntry).memoryCacheKey
                if (cacheKey != null) {
                    collected[entry.key as String] = cacheKey
                }
            }
            collected
        }

        // Short circuit if there are no transformations or cached values.
        val transformations = request.transformations
        if (transformations.isEmpty() && cacheValues.isEmpty()) {
            return CacheKey(key)
        }

        // Combine the data, transformation, and size into a single key.
        val extras = cacheValues.toMutableMap()
        if (transformations.isNotEmpty()) {
            for (index in 0 until transformations.size) {
                val transformation = transformations[index] as ImageTransformation
                // Each transformation gets an index-based entry, so the same transformations in a
                // different order produce a different key. Example: two transformations plus one
                // keyed parameter give four extras, counting the size entry below.
                extras[H_2.n(index, "coil#transformation_")] = transformation.cacheKey
            }
            // The size entry is added only alongside transformations, and readFromMemoryCache then
            // requires that exact size.
            extras["coil#transformation_size"] = options.size.toString()
        }
        return CacheKey(key, extras)
    }

    fun readFromMemoryCache(
        request: ImageLoadRequest,
        key: CacheKey,
        size: TargetSize,
        scale: ScaleMode
    ): CachedBitmap? {
        // A disabled read policy skips both caches entirely.
        if (!request.memoryCachePolicy.readEnabled) {
            return null
        }

        val memoryCache = (data as ImageLoaderCore).memoryCacheLazy.value as BitmapMemoryCache?
        var cached: CachedBitmap? = null
        if (memoryCache != null) {
            // The strong cache is tried first; the weak cache is consulted only on a strong miss.
            cached = memoryCache.strongCache.get(key)
            if (cached == null) {
                val weakCache = memoryCache.weakCache
                // The weak cache map is read and pruned under its own lock, so concurrent readers
                // don't see a half-cleaned list.
                synchronized(weakCache) {
                    @Suppress("UNCHECKED_CAST")
                    val entries = (weakCache.entries as LinkedHashMap<Any?, Any?>)[key] as ArrayList<*>?
                    cached = null
                    if (entries != null) {
                        for (index in 0 until entries.size) {
                            val entry = entries[index] as WeakBitmapEntry
                            val bitmap = entry.bitmap.get() as Bitmap?
                            val candidate = if (bitmap != null) CachedBitmap(bitmap, entry.extras) else null
                            if (candidate != null) {
                                // The first entry whose bitmap is still reachable wins; collected
                                // entries are skipped.
                                cached = candidate
                                break
                            }
                        }
                        // Periodically drop cleared weak references.
                        if (weakCache.operationCount++ >= 10) {
                            weakCache.cleanUp()
                        }
                    }
                }
            }
        }

        val value = cached ?: return null

        // Check if the size of the cached bitmap satisfies the size resolution.
        val bitmap = value.bitmap
        val config = bitmap.config
        val valid = run {
            // A cached bitmap whose config the request doesn't accept is rejected before any size
            // check; a null config is treated as ARGB_8888.
            if (!RequestChecker.isValidConfig(request, config ?: Bitmap.Config.ARGB_8888)) {
                return@run false
            }
            val isSampled = value.extras["coil#is_sampled"] as? Boolean ?: false
            if (size == TargetSize.ORIGINAL) {
                // An original-size request accepts only a bitmap that wasn't downsampled.
                return@run !isSampled
            }
            val sizeKey = key.extras["coil#transformation_size"] as String?
            if (sizeKey != null) {
                // When the key recorded a transformation size the match must be exact, because
                // transformed output depends on that size.
                return@run sizeKey == size.toString()
            }
            val width = bitmap.width
            val height = bitmap.height
            val widthDimension = size.width
            // A dimension that isn't a pixel value becomes Int.MAX_VALUE, which the exact check
            // below treats as matching any size.
            val dstWidth = if (widthDimension is PixelDimension) widthDimension.px else Int.MAX_VALUE
            val heightDimension = size.height
            val dstHeight = if (heightDimension is PixelDimension) heightDimension.px else Int.MAX_VALUE
            val multiplier = E1_2.d(width, height, dstWidth, dstHeight, scale)
            val allowInexact = RequestUtils.allowsInexactSize(request)
            if (allowInexact) {
                val clamped = if (multiplier > 1.0) 1.0 else multiplier
                // Within a rounding error of the target.
                if (abs(dstWidth - width * clamped) <= 1.0 || abs(dstHeight - clamped * height) <= 1.0) {
                    return@run true
                }
            } else if ((dstWidth == Int.MIN_VALUE || dstWidth == Int.MAX_VALUE || abs(dstWidth - width) <= 1) &&
                (dstHeight == Int.MIN_VALUE || dstHeight == Int.MAX_VALUE || abs(dstHeight - height) <= 1)
            ) {
                return@run true
            }
            (multiplier == 1.0 || allowInexact) && (!(multiplier > 1.0) || !isSampled)
        }
        if (valid) {
            return value
        }
        return null
    }

    override fun childEnd(view: View): Int {
        val layoutParams = view.layoutParams as ItemLayoutParams
        // The end edge includes the right decor inset and right margin, so bounds cover the full
        // space the child occupies.
        return view.right + (view.layoutParams as ItemLayoutParams).decorInsets.right + layoutParams.rightMargin
    }

    override fun parentStart(): Int {
        return (data as ItemLayoutManager).startPadding()
    }

    override fun parentEnd(): Int {
        val manager = data as ItemLayoutManager
        // The usable end edge is the manager width minus its end padding.
        return manager.width - manager.endPadding()
    }

    override fun childStart(view: View): Int {
        val layoutParams = view.layoutParams as ItemLayoutParams
        // Example: left 50, decor inset 4 and margin 8 give a start of 38.
        return view.left - (view.layoutParams as ItemLayoutParams).decorInsets.left - layoutParams.leftMargin
    }

    override fun childAt(index: Int): View? {
        return (data as ItemLayoutManager).childAt(index)
    }

    /**
     * Kind 9 ignores success and kind 10 runs its deferred action. Other kinds pass the result to
     * the completer, and if setting it throws, that throwable becomes the completer's exception.
     */
    override fun onSuccess(result: Any?) {
        when (kind) {
            9 -> return
            10 -> {
                (data as DeferredAction).run()
                return
            }
            else -> {
                val completer = data as ResultCompleter
                try {
                    completer.set(result)
                } catch (e: Throwable) {
                    completer.setException(e)
                }
                return
            }
        }
    }

    /**
     * Kind 9 closes its resource on failure, kind 10 ignores failure, and other kinds forward the
     * error to the completer.
     */
    override fun onFailure(error: Throwable) {
        when (kind) {
            9 -> {
                (data as ClosableResource).close()
                return
            }
            10 -> {}
            else -> (data as ResultCompleter).setException(error)
        }
    }

    companion object {
        /**
         * Volatile, so a write from one thread is visible to readers on other threads.
         */
        @Volatile
        @JvmField
        var instance: ImageLoaderHelper? = null

        /**
         * Wraps the cached bitmap in a BitmapDrawable using the request context's resources and
         * marks the origin as the memory cache.
         */
        @JvmStatic
        fun buildResultFromCache(
            placeholder: PlaceholderInfo?,
            request: ImageLoadRequest,
            key: CacheKey,
            cacheValue: CachedBitmap
        ): LoadSuccess {
            val bitmap = cacheValue.bitmap
            val resources = request.context.resources
            val drawable = BitmapDrawable(resources, bitmap)
            val source = LoadOrigin.MEMORY_CACHE
            val extras = cacheValue.extras
            // Safe casts make a missing or wrongly typed extra fall back to null for the disk key
            // and false for the sampled flag.
            val diskCacheKey = extras["coil#disk_cache_key"] as? String
            val isSampled = extras["coil#is_sampled"] as? Boolean ?: false
            // A null placeholder counts as not cached.
            val isPlaceholderCached = placeholder != null && placeholder.cached
            return LoadSuccess(drawable, request, source, key, diskCacheKey, isSampled, isPlaceholderCached)
        }
    }

    fun readSettingsJson(): JSONObject? {
        Log.isLoggable(TAG, Log.DEBUG)
        var stream: FileInputStream? = null
        var jsonObject: JSONObject? = null
        try {
            val file = data as File

            // A missing file returns null without opening a stream.
            if (file.exists()) {
                stream = FileInputStream(file)
                val text = StreamUtils.readFully(stream)
                jsonObject = JSONObject(text)
            } else {
                Log.isLoggable(TAG, Log.VERBOSE)
                jsonObject = null
            }
        } catch (ignored: Exception) {
            // Any read or parse failure returns null, and the finally block still closes the
            // stream.
            return null
        } finally {
            StreamUtils.closeQuietly(stream)
        }
        return jsonObject
    }

    override fun attachCompleter(completer: ResultCompleter): Any? {
        val chain = data as ChainedFuture
        // A completer may be attached only once; a second call finds it non-null and fails the
        // state check.
        StateChecks.checkState("The result can only set once!", chain.completer == null)
        chain.completer = completer
        // The returned text is a description of the chain, not a result value.
        return "FutureChain[$chain]"
    }
}

/**
 * The log tag used by readSettingsJson.
 */
private const val TAG = "FirebaseCrashlytics"
