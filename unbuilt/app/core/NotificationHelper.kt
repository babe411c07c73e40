/*
 * Bundles many unrelated behaviours into one class: each constructor stores a different object in
 * `value` with a numeric `flag`, and each method casts `value` to the type it needs. A method
 * therefore works only on an instance built by the matching constructor; on any other it throws
 * ClassCastException. The Bundle-based methods read notification data from a copied Bundle, where
 * `getString` resolves short "gcm.n." keys and every typed getter builds on it. The image methods
 * pair up: `computeCacheKey` builds the memory-cache key, `getCachedBitmap` looks it up and checks
 * the hit, and `newResult` wraps the hit. The future callbacks choose their work from `flag`.
 */
package app.core

import activityresult.ActivityResult
import activityresult.ActivityResultCallback
import analytics.AnalyticsEvent
import arch.MapFunction
import audio.AudioSource
import callback.Completer
import callback.Resolver
import concurrent.ListenableFuture
import datastore.CorruptionException
import datastore.CorruptionHandler
import datastore.DataStore
import decode.DataSource
import device.DeviceProvider
import devicequery.ConnectedDevicesStep
import devicequery.DeviceSelection
import devicequery.RankDevicesStep
import di.Factory
import emoji.TextViewHelper
import encoder.EncoderImpl
import encoder.InputBufferImpl
import errors.SdkError
import errors.SdkException
import flowops.FlowOperation
import flowops.MergeDevicesStep
import flows.CombinedFlow
import flows.FlowSource
import flows.TransformedFlow
import futures.AsyncFunction
import futures.FutureCallback
import futures.Futures
import futures.ListFuture
import imageloader.ImageLoaderImpl
import imageloader.LoadEventListener
import inject.InstanceProvider
import interceptor.ReleasableResource
import key.Keyer
import logging.Logger
import memorycache.CacheKey
import memorycache.CachedImage
import memorycache.DelegatingCallback
import memorycache.MemoryCacheImpl
import preconditions.Preconditions
import preferences.PreferencesRepository
import quirk.Quirks
import ranking.DeviceRankingComparator
import registration.RegistrationStep
import request.ImageRequest
import request.Options
import request.SuccessResult
import scaling.DecodeUtils
import sdk.Sdk
import service.RequestService
import session.EncoderSession
import size.PixelDimension
import size.Scale
import size.Size
import snap.SnapOffsetProvider
import snapping.SnapLayoutSource
import support.ProductQuery
import ui.ReleasableState
import util.RequestUtils
import video.OutputOptions

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.StatFs
import android.security.keystore.KeyGenParameterSpec
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.camera.core.internal.compat.quirk.IncorrectJpegMetadataQuirk

import com.android.billingclient.api.ProxyBillingActivityV2
import com.google.android.gms.internal.play_billing.p0_2

import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.cert.CertificateException
import java.util.Arrays
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.MissingFormatArgumentException
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger

import org.json.JSONArray
import org.json.JSONException

/**
 * `value` is mutable: `setProducts` replaces it after construction. `flag` is fixed and chooses
 * the branch in `onSuccess` and `onFailure`, and also the initial value in the one-argument
 * constructor.
 */
class NotificationHelper(@JvmField var value: Any?, @JvmField val flag: Int) : ViewBoundsCallback,
    CorruptionHandler<Any?>, AsyncFunction<Any?, Any?>, Resolver<Any>, SnapOffsetProvider,
    ActivityResultCallback<Any?>, AnalyticsEvent, FutureCallback<Any?>, Factory<Any> {

    /**
     * The initial value comes from `initValue`, so `NotificationHelper(5)` holds a fresh
     * AtomicInteger at 0 with flag 5.
     */
    constructor(flag: Int) : this(initValue(flag), flag)

    companion object {
        // Flag 17 gives null, 28 gives `DeviceRankingComparator(4)`, and any other flag gives a
        // new `AtomicInteger(0)`.
        private fun initValue(flag: Int): Any? {
            return when (flag) {
                17 -> null
                28 -> DeviceRankingComparator(4)
                else -> AtomicInteger(0)
            }
        }

        @JvmStatic
        fun isEnabled(bundle: Bundle): Boolean {
            // Only the exact string "1" counts. The short key "gcm.n.e" is checked first, then its
            // long form "gcm.notification.e", so a value of "true" gives false.
            return "1" == bundle.getString("gcm.n.e") || "1" == bundle.getString("gcm.n.e".replace("gcm.n.", "gcm.notification."))
        }

        // Builds a memory-cache success result from a cache hit. A missing or non-Boolean sampled
        // extra counts as false, and the placeholder flag can be true only when a chain is given.
        @JvmStatic
        fun newResult(chain: ReleasableResource?, request: ImageRequest, key: CacheKey, cachedImage: CachedImage): SuccessResult {
            val drawable = BitmapDrawable(request.context.resources, cachedImage.bitmap)
            val extras = cachedImage.extras
            val diskCacheKey = extras["coil#disk_cache_key"] as? String
            val isSampled = (extras["coil#is_sampled"] as? Boolean) ?: false
            val isPlaceholderCached = chain != null && chain.isPlaceholderCached
            return SuccessResult(drawable, request, DataSource.MEMORY_CACHE, key, diskCacheKey, isSampled, isPlaceholderCached)
        }

        @JvmStatic
        fun trimKeyPrefix(key: String) {
            if (key.startsWith("gcm.n.")) {
                key.substring(6)
            }
        }

        // Creates an EC key pair in the Android keystore under the alias "attestation_key". The
        // UTF-8 bytes of `challenge` become the attestation challenge, so the resulting
        // certificate chain is tied to that string.
        @JvmStatic
        @Throws(InvalidAlgorithmParameterException::class, NoSuchAlgorithmException::class, NoSuchProviderException::class)
        fun generateAttestationKey(challenge: String) {
            val g = KeyPairGenerator.getInstance("EC", "AndroidKeyStore")
            val b = KeyGenParameterSpec.Builder("attestation_key", 12)

            b.setDigests("SHA-256", "SHA-512")

            val challengeBytes = challenge.toByteArray(Charsets.UTF_8)
            b.setAttestationChallenge(challengeBytes)

            val u = b.build()
            g.initialize(u)

            g.generateKeyPair()
        }
    }

    /**
     * Copies the caller's Bundle, so later changes to the caller's Bundle are not seen here. A
     * null argument fails at once with NullPointerException("data").
     */
    constructor(bundle: Bundle?) : this(Bundle(
        bundle ?: throw NullPointerException("data")
    ), 23)

    /**
     * Keys are read from the original while they are removed from the copy, so the loop never
     * changes the set it walks. For example, {from, google.c.a.c_id, gcm.n.title} becomes {from,
     * google.c.a.c_id}.
     */
    fun filterBundle(): Bundle {
        val dataBundle = value as Bundle
        val filteredBundle = Bundle(dataBundle)

        for (key in dataBundle.keySet()) {
            // Keep analytics keys (google.c.a.*) and the sender
            if (key.startsWith("google.c.a.") || key == "from") continue

            filteredBundle.remove(key)
        }
        return filteredBundle
    }

    /**
     * Accepts "1" or any casing of "true". A missing key gives null, which parses to false.
     */
    fun getBoolean(key: String): Boolean {
        val string = getString(key)
        return "1" == string || java.lang.Boolean.parseBoolean(string)
    }

    /**
     * The fallback applies only when the short key is absent and starts with "gcm.n.". For
     * example, "gcm.n.title" resolves to "gcm.notification.title" if only that key exists.
     * Otherwise the original key is read, and an absent key gives null.
     */
    fun getString(key: String): String? {
        val dataBundle = value as Bundle
        var key = key
        // Fall back to the legacy "gcm.notification." prefix when the short key is absent
        if (!dataBundle.containsKey(key) && key.startsWith("gcm.n.")) {
            val altKey = if (!key.startsWith("gcm.n.")) key else key.replace("gcm.n.", "gcm.notification.")
            if (dataBundle.containsKey(altKey)) {
                key = altKey
            }
        }
        return dataBundle.getString(key)
    }

    /**
     * Uses a literal value first. If there is none, it reads `key`_loc_key as a string resource
     * name in `packageName` and formats that resource with `key`_loc_args when present. For
     * example, "gcm.n.body_loc_key" = "welcome" with args ["x"] yields `getString(welcome, "x")`.
     */
    fun getLocalizedString(resources: Resources?, packageName: String?, key: String): String? {
        var localizedString = getString(key)
        if (!TextUtils.isEmpty(localizedString)) {
            return localizedString
        }

        localizedString = getLocKey(key)
        if (TextUtils.isEmpty(localizedString)) {
            return null
        }

        // `resources` may be null only when an earlier step already returned; reaching this lookup
        // with null throws NullPointerException.
        val id = resources!!.getIdentifier(localizedString, "string", packageName)
        // A resource name that is not found in the package gives 0, and the method returns null.
        if (id == 0) {
            trimKeyPrefix("${key}_loc_key")
            return null
        }

        val localizedArgs = getLocArgs(key)
        if (localizedArgs == null) {
            return resources.getString(id)
        }

        // A format string that needs more arguments than `key`_loc_args supplies throws
        // MissingFormatArgumentException, and the method then returns null.
        try {
            return resources.getString(id, *localizedArgs)
        } catch (e: MissingFormatArgumentException) {
            trimKeyPrefix(key)
            Arrays.toString(localizedArgs)
            return null
        }
    }

    /**
     * Each JSON element becomes a string through `optString`, so a number 3 becomes "3". An absent
     * or unparseable array gives null.
     */
    fun getLocArgs(key: String): Array<out Any?>? {
        val array = getJsonArray("${key}_loc_args")

        if (array == null) return null
        val length = array.length()
        val result = arrayOfNulls<String>(length)
        for (i in 0 until length) result[i] = array.optString(i)

        return result
    }

    /**
     * Absent or empty values give null, as do values `parseInt` rejects: "42" gives 42, while
     * "4.2" or " 42" give null.
     */
    fun getInteger(key: String): Int? {
        val string = getString(key)
        return if (!TextUtils.isEmpty(string)) {
            try {
                return Integer.parseInt(string)
            } catch (e: NumberFormatException) {
                trimKeyPrefix(key)
                return null
            }
        } else null
    }

    fun getLocKey(key: String): String? {
        return getString("${key}_loc_key")
    }

    /**
     * Empty, absent and malformed JSON all give null, so callers only need to check for null.
     */
    fun getJsonArray(key: String): JSONArray? {
        val string = getString(key)

        return if (!TextUtils.isEmpty(string)) {
            try {
                JSONArray(string)
            } catch (e: JSONException) {
                trimKeyPrefix(key)
                null
            }
        } else null
    }

    /**
     * Needs exactly three elements: a colour string for `Color.parseColor`, then two ints read
     * with `optInt`, where non-numeric entries become 0. For example, ["#FF0000", 100, 200] gives
     * [parsed red, 100, 200]. A wrong length, an unparseable colour or a parsed colour equal to
     * -16777216 gives null.
     */
    fun getLightSettings(): IntArray? {
        val array = getJsonArray("gcm.n.light_settings")
        if (array == null) return null

        val result = IntArray(3)
        return try {
            if (array.length() != 3) {
                throw JSONException("lightSettings don't have all three fields")
            }
            val argb = Color.parseColor(array.optString(0))
            if (argb == -16777216) {
                throw IllegalArgumentException("Transparent color is invalid")
            }
            result[0] = argb
            result[1] = array.optInt(1)
            result[2] = array.optInt(2)
            result
        } catch (e: JSONException) {
            array.toString()
            null
        } catch (e: IllegalArgumentException) {
            array.toString()
            e.message
            null
        }
    }

    /**
     * Needs at least two elements. Each element is read with `optLong`, so a non-numeric entry
     * becomes 0. [0, 300, 200] gives longArrayOf(0, 300, 200), while [500] gives null.
     */
    fun getVibrateTimings(): LongArray? {
        val array = getJsonArray("gcm.n.vibrate_timings")
        if (array == null) return null

        try {
            if (array.length() <= 1) {
                throw JSONException("vibrateTimings have invalid length")
            }

            val n = array.length()
            val timings = LongArray(n)
            for (i in 0 until n) timings[i] = array.optLong(i)

            return timings

        } catch (e: JSONException) {
            array.toString()
            return null
        } catch (e: NumberFormatException) {
            array.toString()
            return null
        }
    }

    /**
     * The Android keystore must be loaded before use, which `load(null)` does here;
     * `getAttestationChain` later reads this store.
     */
    @Throws(IOException::class, KeyStoreException::class, NoSuchAlgorithmException::class, CertificateException::class)
    constructor(context: Context) : this(KeyStore.getInstance("AndroidKeyStore").apply { load(null) }, 19)

    constructor(int: Int, unused: Boolean) : this(null, int)

    constructor(deviceProvider: DeviceProvider) : this(deviceProvider, 4)

    /**
     * Only the image loader is stored. `getCachedBitmap` and `computeCacheKey` cast `value` to it.
     */
    constructor(imageLoader: ImageLoaderImpl?, requestService: RequestService?) : this(imageLoader, 1)

    constructor(outputOptions: OutputOptions) : this(outputOptions, 22)

    /**
     * The stored function is what `handleCorruption` calls.
     */
    constructor(produceNewData: Function1<CorruptionException, Any?>) : this(produceNewData, 5)

    /**
     * Stores whatever `quirks.get` returns for IncorrectJpegMetadataQuirk, which may be null.
     */
    constructor(quirks: Quirks) : this(quirks.get(IncorrectJpegMetadataQuirk::class.java), 10)

    constructor(view: TextView) : this(TextViewHelper(view), 11)

    /**
     * Only the UUID is kept; `version`, `data` and `keyIds` are not stored.
     */
    constructor(uuid: UUID?, version: Int, data: ByteArray?, keyIds: Array<UUID>?) : this(uuid, 25)

    /**
     * Rejects a null or empty list. It also rejects a list whose product types differ once
     * "play_pass_subs" is ignored: ["inapp","subs"] throws, while ["subs","play_pass_subs"]
     * passes. On success, `value` is replaced by the converted list.
     */
    fun setProducts(details: List<ProductQuery>?) {
        if (details.isNullOrEmpty()) {
            throw IllegalArgumentException("Product list cannot be empty.")
        }

        val types = HashSet<String?>()
        for (item in details) {
            if ("play_pass_subs" != item.productType) {
                types.add(item.productType)
            }
        }
        if (types.size > 1) {
            throw IllegalArgumentException("All products should be of the same product type.")
        }
        val detailsList = com.google.android.gms.internal.play_billing.C_2.p(details)
        value = detailsList
    }

    /**
     * Checks the strong cache first, then the first weak entry whose bitmap has not been cleared.
     * A hit is returned only if it passes the hardware-config and size checks below.
     */
    fun getCachedBitmap(req: ImageRequest, cKey: CacheKey, dSize: Size, scale: Scale): CachedImage? {
        if (!req.memoryCachePolicy.readEnabled) return null

        val args = value as ImageLoaderImpl
        val memCache = args.memoryCacheLazy.value as MemoryCacheImpl?

        var cached: CachedImage? = null

        if (memCache != null) {
            val strongRef = memCache.strongCache.get(cKey)

            if (strongRef != null) {
                cached = strongRef
            } else {
                val weakCache = memCache.weakCache
                // Holds the weak cache's lock because the entry lists and the operation counter
                // are shared. The counter is post-incremented, so cleanup runs when the old count
                // is already 10 or more.
                cached = synchronized(weakCache) {
                    var found: CachedImage? = null
                    val list = weakCache.entries[cKey]
                    if (list != null) {
                        for (i in 0 until list.size) {
                            val entry = list[i]
                            val bitmap = entry.bitmapRef.get()
                            val candidate = if (bitmap != null) CachedImage(bitmap, entry.extras) else null
                            if (candidate != null) {
                                found = candidate
                                break
                            }
                        }
                        // Periodically purge cleared references
                        if (weakCache.operationsSinceCleanUp++ >= 10) weakCache.cleanUp()
                    }
                    found
                }
            }
        }

        if (cached != null) {
            // A bitmap with no config is checked as ARGB_8888.
            val r1 = RequestService.isConfigValidForHardware(req, cached.bitmap.config ?: Bitmap.Config.ARGB_8888)
            if (!r1) cached = null
            else {
                val r2 = (cached.extras["coil#is_sampled"] as? Boolean) ?: false
                // A request for the original size rejects a sampled bitmap, because a sampled
                // bitmap is smaller than its source.
                if (dSize == Size.ORIGINAL) cached = if (r2) null else cached
                else {
                    val r3 = cKey.extras["coil#transformation_size"]
                    // A transformed image matches only if the stored transformation size string
                    // equals the requested size exactly, as written by `computeCacheKey`.
                    if (r3 != null) cached = if (r3 == dSize.toString()) cached else null
                    else {
                        val width = cached.bitmap.width
                        val height = cached.bitmap.height
                        // A dimension that is not in pixels becomes Int.MAX_VALUE. The later
                        // checks treat that value as undefined.
                        val widthX1 = (dSize.width as? PixelDimension)?.px ?: Int.MAX_VALUE
                        val heightX1 = (dSize.height as? PixelDimension)?.px ?: Int.MAX_VALUE

                        val scaleDSize = DecodeUtils.computeSizeMultiplier(width, height, widthX1, heightX1, scale)

                        var r5 = RequestUtils.allowInexactSize(req)
                        // Passes when the multiplier is exactly 1.0 or inexact sizes are allowed.
                        // It fails if a sampled bitmap would need scaling up.
                        val r7 = (scaleDSize == 1.0 || r5) && (!(scaleDSize > 1.0) || !r2)

                        // True when either dimension, after scaling capped at 1.0, is within 1 px
                        // of the target. With a multiplier of 0.5, width 400 and target 200, |200
                        // − 200| = 0 passes.
                        var l = kotlin.math.abs(widthX1 - width * kotlin.math.min(1.0, scaleDSize)) <= 1
                        l = (l || kotlin.math.abs(heightX1 - height * kotlin.math.min(1.0, scaleDSize)) <= 1)

                        // Each dimension must be undefined or within 1 px of the bitmap. For
                        // example, a target width of 101 for a 100-px bitmap passes.
                        val r6 = (widthX1 == Int.MIN_VALUE || widthX1 == Int.MAX_VALUE || kotlin.math.abs(widthX1 - width) <= 1) &&
                                (heightX1 == Int.MIN_VALUE || heightX1 == Int.MAX_VALUE || kotlin.math.abs(heightX1 - height) <= 1)

                        // Inexact requests accept a near match or r7. Exact requests accept
                        // per-dimension agreement or r7.
                        cached = cached.takeIf { if (r5) (l || r7) else (r6 || r7) }
                    }
                }
            }
        }

        return cached
    }

    /**
     * An explicit request key wins. Otherwise the first keyer whose class accepts `mapped` and
     * returns non-null gives the base key, and no such keyer gives null. With two transformations,
     * the extras gain transformation_0, transformation_1 and transformation_size.
     */
    fun computeCacheKey(req: ImageRequest, mapped: Any, fetchOpts: Options, eventListener: LoadEventListener): CacheKey? {
        if (req.memoryCacheKey != null) {
            return req.memoryCacheKey
        }

        val args = value as ImageLoaderImpl
        val map = args.components.keyers

        var resultKey: String? = null
        for (i in 0 until map.size) {
            val tmp1V = map[i] as Pair<*, *>
            @Suppress("UNCHECKED_CAST")
            val tmp1V0 = tmp1V.first as Keyer<Any>

            if ((tmp1V.second as Class<*>).isAssignableFrom(mapped.javaClass)) {
                resultKey = tmp1V0.key(mapped, fetchOpts)
                if (resultKey != null) break
            }
        }
        if (resultKey == null) return null

        val outputs: Map<String, String> =
            if (req.parameters.entries.isEmpty()) emptyMap()
            else req.parameters.entries.mapNotNull { (name, entry) -> entry.memoryCacheKey?.let { name to it } }.toMap()

        if (req.transformations.isEmpty() && outputs.isEmpty()) return CacheKey(resultKey)

        val newExtras = outputs.toMutableMap()

        if (req.transformations.isNotEmpty()) {
            req.transformations.forEachIndexed { index, transformation ->
                newExtras["coil#transformation_$index"] = transformation.getCacheKey()
            }
            newExtras["coil#transformation_size"] = fetchOpts.size.toString()
        }

        return CacheKey(resultKey, newExtras)
    }

    /**
     * The mapping runs synchronously on the calling thread. If it throws, the exception reaches
     * the caller and no failed future is returned.
     */
    override fun apply(input: Any?): ListenableFuture<Any?> {
        @Suppress("UNCHECKED_CAST")
        return Futures.immediateFuture((this.value as MapFunction<Any?, Any?>).apply(input))
    }

    /**
     * The response code is parsed from the result intent and sent, with the intent's extras, to
     * the activity's receiver when there is one. The activity is finished in every case.
     */
    override fun onActivityResult(result: Any?) {
        val activityResult = result as ActivityResult
        val activity = this.value as ProxyBillingActivityV2
        val intent = activityResult.data
        val responseCode = p0_2.d("ProxyBillingActivityV2", intent).a
        val receiver = activity.i
        receiver?.send(responseCode, intent?.extras)

        if (activityResult.resultCode != -1 || responseCode != 0) {
            Log.isLoggable("ProxyBillingActivityV2", 5)
        }
        activity.finish()
    }

    /**
     * Measures the child's outer top: view top minus decoration inset minus top margin, so top 50,
     * inset 4 and margin 6 give 40.
     */
    override fun getChildStart(view: View): Int = (view.layoutParams as ItemLayoutParams).run { view.top - (view.layoutParams as ItemLayoutParams).decorInsets.top - topMargin }
    /**
     * Mirrors `getChildStart` at the bottom edge: view bottom plus decoration inset plus bottom
     * margin.
     */
    override fun getChildEnd(view: View): Int = (view.layoutParams as ItemLayoutParams).run { view.bottom + (view.layoutParams as ItemLayoutParams).decorInsets.bottom + bottomMargin }

    /**
     * Each call builds a new repository around the DataStore that the provider supplies.
     */
    override fun get(): Any {
        val args = value as InstanceProvider<*>
        val store = args.get() as DataStore
        return PreferencesRepository(store)
    }

    override fun handleCorruption(exception: CorruptionException): Any? {
        @Suppress("UNCHECKED_CAST")
        return (value as Function1<CorruptionException, Any?>).invoke(exception)
    }

    /**
     * Only one completer may be attached. A second call fails the state check before the notifier
     * is replaced.
     */
    override fun attachCompleter(listener: Completer<Any>): Any {
        @Suppress("UNCHECKED_CAST")
        val w = (this.value as ListFuture<Any?>)

        Preconditions.checkState("The result can only set once!", w.resultNotifier == null)
        w.resultNotifier = listener

        return "ListFuture[$this]"
    }

    override fun getChildAt(i: Int): View? {
        return (value as ItemLayoutManager).getChildAt(i)
    }
    override fun getParentStart(): Int {
        return (value as ItemLayoutManager).getPaddingTop()
    }
    /**
     * The inner end is height minus bottom padding, so height 800 and padding 16 give 784.
     */
    override fun getParentEnd(): Int {
        val args = value as ItemLayoutManager
        return args.height - args.getPaddingBottom()
    }
    override fun eventName(): String {
        return "ar_wearables_sdk_register_event"
    }

    /**
     * A null step gives an empty map; otherwise the map has the single entry "registration_step".
     */
    override fun parameters(): Map<String, Any?> {
        val parameters = LinkedHashMap<String, Any?>()
        val blob = value as RegistrationStep?
        if (blob != null) {
            parameters["registration_step"] = blob
        }
        return parameters

    }

    /**
     * Always 0, whatever the approach velocity; only `snapOffset` delegates to the layout source.
     */
    override fun approachOffset(f1: Float, f2: Float): Float {
        return 0.0f
    }

    override fun snapOffset(f2: Float): Float {
        return (this.value as SnapLayoutSource).snapOffset(f2)
    }

    /**
     * Deletes any existing "attestation_key" before generating a new one, so the chain read
     * afterwards carries the new challenge. The certificates are joined in chain order, one
     * `toString` per line.
     */
    @Throws(InvalidAlgorithmParameterException::class, KeyStoreException::class, NoSuchAlgorithmException::class, NoSuchProviderException::class)
    fun getAttestationChain(challenge: String): String {
        val keyStore = (this.value as KeyStore)

        try {
            if (keyStore.containsAlias("attestation_key")) {
                keyStore.deleteEntry("attestation_key")
            }

            generateAttestationKey(challenge)

            val certs = keyStore.getCertificateChain("attestation_key")

            return certs.joinToString("\n")
        } catch (exception: Exception) {
            throw exception
        }
    }

    /**
     * Reports free space in the output file's parent directory. Any RuntimeException, such as a
     * file without a parent, gives Long.MAX_VALUE.
     */
    fun getAvailableBytes(): Long {
        val outputOptions = this.value as OutputOptions?
        try {
            if (outputOptions == null) {
                throw AssertionError("Unknown OutputOptions: $outputOptions")
            }
            val parentFile = outputOptions.fileOptions.file.parentFile!!
            val path = parentFile.path
            return StatFs(path).availableBytes
        } catch (e: RuntimeException) {
            Logger.log(5, "OutputStorageImpl")
            return Long.MAX_VALUE
        }
    }

    /**
     * Flag 20 logs the audio source's hash, and flag 21 does nothing. Any other flag finalizes the
     * buffer: it stamps the encoder's uptime, refuses a terminated buffer, marks end of stream and
     * submits. It then watches the termination future on the encoder's executor; the wrapper keeps
     * a cancel of that watch from cancelling the future.
     */
    override fun onSuccess(res: Any?) {
        when (this.flag) {
            20 -> {
                val hash = (this.value as AudioSource).hashCode()
                String.format("Released audio source successfully: 0x%x", hash)
                Logger.log(3, "Recorder")
            }

            21 -> {
            }

            else -> {
                val result = res as InputBufferImpl
                val encoder = this.value as EncoderImpl
                result.setPresentationTimeUs(encoder.timeProvider.uptimeUs())
                if (result.terminated.get()) {
                    throw IllegalStateException("The buffer is submitted or canceled.")
                }
                result.endOfStream = true
                result.submit()
                Futures.addCallback(Futures.nonCancellationPropagating(result.terminationFuture), DelegatingCallback(this, 28), encoder.executor)
            }
        }
    }

    /**
     * Flag 21 terminates the encoder session. Flags other than 20 and 21 report the failure to the
     * encoder with code 0 and the message "Unable to acquire InputBuffer.".
     */
    override fun onFailure(th: Throwable) {
        when (this.flag) {
            20 -> {
                String.format("An error occurred while attempting to release audio source: 0x%x",
                    (this.value as AudioSource).hashCode())
                Logger.log(3, "Recorder")
            }
            21 -> {
                Logger.log(5, "VideoEncoderSession")
                (this.value as EncoderSession).terminate()
            }
            else -> {
                (this.value as EncoderImpl).handleEncodeError(0, "Unable to acquire InputBuffer.", th)
            }
        }
    }

    fun release() {
        value as ReleasableState
    }
}
