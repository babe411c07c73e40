/*
 * Gathers unrelated runtime helpers behind one class whose integer mode picks the behaviour of the
 * shared instance methods, while most interface overrides are empty or return fixed values. The
 * companion holds stateless utilities: a JSON permission-asset parser, a piecewise-linear curve
 * lookup, a signing-key reader, a ViewModelProvider builder and helpers that install, reuse and
 * restore thread-local snapshots with read observers. checkPermission combines several of these:
 * in mode 21 it parses the provider's asset, gathers the developer key and version code, checks
 * the signature entries and hands everything to the parsed config's verify; in every other mode it
 * only searches the provider's manifest meta-data keys. runInSnapshot restores the previous
 * snapshot and disposes its own in finally blocks, and restoreSnapshot does the same unless the
 * snapshot was reused.
 */
package app.core2

import extractor.ErrorCode
import extractor.MediaInput
import extractor.Timer

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import android.os.SystemClock
import android.text.TextUtils

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

import com.facebook.soloader.SoLoader
import com.google.firebase.components.ComponentRegistrar

import app.viewmodel.extras.EmptyCreationExtras
import viewmodelfactory.DefaultViewModelFactory

import app.core3.ThreadChecks

import snapshots.ManifestStore
import snapshots.MutableSnapshot
import snapshots.Snapshot
import snapshots.Snapshots
import snapshots.TransparentSnapshot

import threads.ThreadIds

import natives.LibraryLoader

import tracking.TrackedGroup
import tracking.TrackedItem
import tracking.TrackingListener

import inject.InstanceProvider

import time.TimeSource

import helpers.PackageLookup
import helpers.SharedLogger

import permissions.PermissionConfig
import permissions.SignatureEntry

import permissionerrors.PermissionException

import transport.Priority

import scheduling.ConfigValue
import scheduling.SchedulerConfig
import scheduling.SchedulerFlag

import loaderobservers.LoadObserver
import loaderobservers.LoadObservers

import components.RegisteredComponent

import functions.TaggedFunction

import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.security.PublicKey
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.HashSet

import kotlin.coroutines.f_2

import menu.MenuCallback
import menu.MenuModel

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.slf4j.ILoggerFactory
import org.slf4j.Logger

class AppRuntimeHelper : ILoggerFactory, MenuCallback, InstanceProvider, TimeSource, LibraryLoader, f_2,
    TrackingListener {

    // Selects the behaviour of the shared methods (21: asset-based permission check,
    // 26: composition error context name, 27: elapsed-realtime clock).
    @JvmField
    val mode: Int

    /**
     * The mode is fixed at 20 whatever i is, so only the two-argument constructor lets a caller
     * choose the mode; marker only selects that signature.
     */
    constructor(i: Int){
        mode = 20
    }

    constructor(i: Int, marker: Byte){
        mode = i
    }

    /**
     * Sets mode 17 rather than copying the mode of other, so a copy behaves like a mode-17 helper.
     */
    constructor(other: AppRuntimeHelper){
        mode = 17
    }

    companion object {
        // Parses the fbpermissions.json asset of a consumer app and returns the entry for the given provider.
        // Structure: {"com.my.fb.provider": {"permissions": ["perm"],
        //                                    "signature": {"algorithm":"sha256","value":"..."}}}
        // A "signatures" array may be given instead of a single "signature" object.
        @JvmStatic
        @Throws(IOException::class, JSONException::class)
        fun ArithmeticOperation(
            inputStream: InputStream,
            packageName: String,
            providerPackageName: String
        ): PermissionConfig {
            // The whole stream is read into one string by appending lines without separators; that
            // is enough for JSON because line breaks between tokens carry no meaning.
            val reader = BufferedReader(InputStreamReader(inputStream))
            val stringBuilder = StringBuilder()
            var line: String?
            while (reader.readLine().also { line = it } != null) {
                stringBuilder.append(line)
            }
            reader.close()
            // An empty asset is reported as IOException rather than left to JSONObject, so callers
            // see a read failure instead of a decode failure.
            if (stringBuilder.length == 0) {
                throw IOException(
                    "Consumer app '$packageName' has an empty FbPermissions asset file"
                )
            }
            val rootJSONObject = JSONObject(stringBuilder.toString())
            // The root object must have a key equal to providerPackageName; any other keys in the
            // file are ignored.
            if (!rootJSONObject.has(providerPackageName)) {
                throw IOException(
                    "Consumer app '$packageName' is missing an entry for provider '$providerPackageName'"
                )
            }
            val entryJSONObject = rootJSONObject.getJSONObject(providerPackageName)
            val hashSet = HashSet<String>()
            val jsonArray = entryJSONObject.getJSONArray("permissions")
            // An empty permissions array is rejected; duplicate permission strings collapse into
            // one entry of the set.
            if (jsonArray.length() == 0) {
                throw JSONException("Empty permissions list")
            }
            for (i in 0 until jsonArray.length()) {
                hashSet.add(jsonArray.getString(i))
            }
            val signaturesArray: JSONArray
            // A "signatures" array wins over a single "signature" object; when neither key exists,
            // getJSONObject throws JSONException.
            if (entryJSONObject.has("signatures")) {
                signaturesArray = entryJSONObject.getJSONArray("signatures")
            } else {
                signaturesArray = JSONArray()
                signaturesArray.put(entryJSONObject.getJSONObject("signature"))
            }
            val signatures = HashSet<SignatureEntry>()
            // Every signature object must carry string "algorithm" and "value" fields, otherwise
            // getString throws JSONException and nothing is returned.
            for (index in 0 until signaturesArray.length()) {
                val signatureObject = signaturesArray.getJSONObject(index)
                signatures.add(
                    SignatureEntry(
                        signatureObject.getString("algorithm"),
                        signatureObject.getString("value")
                    )
                )
            }
            return PermissionConfig(hashSet, signatures)
        }

        // Piecewise-linear lookup of |value| in the sorted x table, mirrored by the sign of value.
        // Beyond the last point the last x/y ratio is applied.
        @JvmStatic
        fun AutoScroll(
            value: Float, x: FloatArray, y: FloatArray
        ): Float {
            // Preconditions: x is sorted ascending, non-empty and no longer than y. Example with
            // x=[1,2], y=[10,30]: value -1.5 gives insertion point 1, segment (1,10)-(2,30),
            // fraction 0.5, result -20; value 0.5 uses the segment from (0,0) to (1,10) and gives
            // 5; value 3 lies past the table and gives 30/2*3 = 45.
            val abs = Math.abs(value)
            val signum = Math.signum(value)
            val binarySearch = Arrays.binarySearch(x, abs)
            // An exact hit on a table point returns its y value directly, with the sign of value
            // applied.
            if (binarySearch >= 0) return signum * y[binarySearch]
            val insertionPoint = -(binarySearch + 1)
            val lowerIndex = insertionPoint - 1
            if (lowerIndex >= x.size - 1) {
                val lastX = x[x.size - 1]
                val lastY = y[x.size - 1]
                // The signed value is multiplied here, so the sign is already carried; a last x of
                // zero yields 0 instead of dividing by zero.
                return if (lastX == 0f) 0f else lastY / lastX * value
            }
            var lowerX: Float
            var lowerY: Float
            var upperX: Float
            var upperY: Float
            // Below the first point the curve starts from the origin (0,0), so small inputs scale
            // toward zero.
            if (lowerIndex == -1) {
                lowerX = 0f; upperX = x[0]; lowerY = 0f; upperY = y[0]
            } else {
                lowerX = x[lowerIndex]; upperX = x[insertionPoint]; lowerY = y[lowerIndex]; upperY = y[insertionPoint]
            }
            // Equal neighbouring x values give a fraction of 0, which returns the lower y; the
            // clamp keeps the result between the two y values.
            val fraction = if (lowerX == upperX) 0f else (abs - lowerX) / (upperX - lowerX)
            val clamped = Math.max(0f, Math.min(1f, fraction))
            return ((upperY - lowerY) * clamped + lowerY) * signum
        }

        @JvmStatic
        @Throws(CertificateException::class)
        fun getSigningPublicKey(context: Context, str: String): PublicKey {
            // Only the first entry of the signature list is used; its bytes are parsed as an X.509
            // certificate, and malformed bytes raise CertificateException.
            val signature = ThreadChecks.signaturesOf(ThreadChecks.loadPackage(context, str)).get(0) as Signature
            return CertificateFactory.getInstance("X.509")
                .generateCertificate(ByteArrayInputStream(signature.toByteArray()))
                .publicKey
        }

        /**
         * Owners that supply defaults provide both the factory and the creation extras; other
         * owners get DefaultViewModelFactory and empty extras. A factory passed explicitly
         * replaces only the factory, so the extras still come from the owner.
         */
        @JvmStatic
        fun assumedValues(
            viewModelStoreOwner: ViewModelStoreOwner,
            factory: ViewModelProvider.Factory = if (viewModelStoreOwner is HasDefaultViewModelProviderFactory)
                viewModelStoreOwner.defaultViewModelProviderFactory
            else DefaultViewModelFactory.INSTANCE
        ): ViewModelProvider {
            val creationExtras = if (viewModelStoreOwner is HasDefaultViewModelProviderFactory)
                viewModelStoreOwner.defaultViewModelCreationExtras
            else EmptyCreationExtras.EMPTY
            return ViewModelProvider(viewModelStoreOwner.viewModelStore, factory, creationExtras)
        }

        @JvmStatic
        fun getCurrentSnapshot(): Snapshot? {
            return Snapshots.threadSnapshot.get() as Snapshot?
        }

        // Snapshots owned by the current thread are reused after clearing their read observer;
        // anything else gets a fresh transparent snapshot made current.
        @JvmStatic
        fun releaseSnapshot(snapshot: Snapshot): Snapshot {
            // Ownership is decided by threadId equal to the calling thread's id; a snapshot from
            // another thread never takes the reuse path even if it is transparent.
            if (snapshot is ManifestStore && snapshot.threadId == ThreadIds.current())
                { snapshot.readObserver = null; return snapshot }
            if (snapshot is TransparentSnapshot && snapshot.threadId == ThreadIds.current())
                { snapshot.readObserver = null; return snapshot }
            // The new transparent snapshot wraps the given one with no observer and is made
            // current; when the returned object is identical to the input instead,
            // restoreSnapshot's identity branch applies.
            return Snapshots.createTransparentSnapshot(snapshot, null, false).also { it.makeCurrent() }
        }

        // Runs block with onModification added as read observer, reusing the current thread's
        // transparent snapshot when possible.
        @JvmStatic
        fun runInSnapshot(block: Function0<Any?>, onModification: Function1<Any?, Any?>?): Any? {
            // Without an observer the block runs directly, with no snapshot created or changed.
            if (onModification == null) return block()
            val previous = Snapshots.threadSnapshot.get() as Snapshot?
            if (previous is ManifestStore && previous.threadId == ThreadIds.current()) {
                // Both observers are saved and put back in finally, so an exception from block
                // still leaves the owned snapshot's observers as they were.
                val previousObserver = previous.readObserver
                val previousUrl = previous.writeObserver
                try {
                    previous.readObserver = Snapshots.mergedReadObserver(onModification, previousObserver, true)
                    previous.writeObserver = previousUrl
                    return block()
                } finally {
                    previous.readObserver = previousObserver
                    previous.writeObserver = previousUrl
                }
            }
            // With no current snapshot or a mutable one, a new ManifestStore is built on top of
            // it; any other snapshot kind supplies a nested snapshot through takeNestedSnapshot.
            val newSnapshot: Snapshot =
                if (previous == null || previous is MutableSnapshot)
                    ManifestStore(previous as MutableSnapshot?, onModification, null,
                            true, false)
                else previous.takeNestedSnapshot(onModification)
            // The inner finally restores the previous current snapshot before the outer finally
            // disposes the new one, so the disposed snapshot is never left current.
            try {
                val oldId = newSnapshot.makeCurrent()
                try {
                    return block()
                } finally {
                    Snapshot.restoreCurrent(oldId)
                }
            } finally {
                newSnapshot.dispose()
            }
        }

        // Reinstalls the read observer when the snapshot was reused; otherwise restores the
        // previous snapshot and disposes the current one.
        @JvmStatic
        fun restoreSnapshot(previousSnapshot: Snapshot?, current: Snapshot, modified: Function1<Any?, Unit>?) {
            // Reuse is detected by identity: if the same object came back, only its read observer
            // is reinstalled and nothing is disposed.
            if (previousSnapshot === current) {
                if (previousSnapshot is ManifestStore) {
                    previousSnapshot.readObserver = modified
                } else if (previousSnapshot is TransparentSnapshot) {
                    previousSnapshot.readObserver = modified
                } else {
                    // error throws IllegalStateException for a reused snapshot that is neither
                    // ManifestStore nor TransparentSnapshot.
                    error("Non-transparent snapshot was reused: $previousSnapshot")
                }
            } else {
                // The previous snapshot becomes current before the current one is disposed,
                // matching the order runInSnapshot uses.
                Snapshot.restoreCurrent(previousSnapshot)
                current.dispose()
            }
        }
    }

    /**
     * The listener and menu callbacks below do nothing, so calls through those interfaces change
     * no state.
     */
    override fun onFinished() {}

    override fun accept(warmupError: com.google.gson.internal.c_2?) {}

    override fun get(): Any {
        // A helper in mode 28 is handed to SchedulerConfig; since currentTimeMillis only
        // special-cases 27, that helper reports System.currentTimeMillis.
        val d_ = AppRuntimeHelper(28, 0.toByte())
        val map = HashMap<Any, Any>()
        // DEFAULT, HIGHEST and VERY_LOW get first values of 30,000, 1,000 and 86,400,000
        // respectively and share 86,400,000 as the second; only VERY_LOW carries the DEVICE_IDLE
        // flag.
        map.put(Priority.DEFAULT,
            ConfigValue(30_000L,  86_400_000L, setOf<SchedulerFlag>()))
        map.put(Priority.HIGHEST,
            ConfigValue(1_000L,   86_400_000L, setOf<SchedulerFlag>()))
        map.put(Priority.VERY_LOW,
            ConfigValue(86_400_000L, 86_400_000L, Collections.unmodifiableSet(HashSet<SchedulerFlag>(listOf(SchedulerFlag.DEVICE_IDLE)))))
        // Every Priority constant needs an entry here; adding a Priority value without a matching
        // put makes get throw.
        if (map.size < Priority.values().size)
            throw IllegalStateException("Not all priorities have been configured")
        return SchedulerConfig(d_, map)
    }

    override fun createTimer(): Timer {
        // Each call builds a new ErrorCode with the same fixed argument.
        return ErrorCode(-9223372036854775807L)
    }

    override fun loadLibrary(arch: String): Boolean {
        // Returns whatever SoLoader reports for arch, with a fixed first argument of 0.
        return SoLoader.j(0, arch)
    }

    override fun getLogger(str: String): Logger {
        // The requested name is not consulted: every name gets the same SharedLogger.INSTANCE.
        return SharedLogger.INSTANCE
    }

    override fun onCloseMenu(executor: MenuModel?, delayMillis: Boolean) {}

    override fun read(url: MediaInput?): Long {
        return -1L
    }

    override fun seekTo(snapshot: Long) {}

    override fun onItem(td: TrackedItem?) {}

    override fun onGroup(manager: TrackedGroup?) {}

    override fun onOpenSubMenu(token: MenuModel?): Boolean {
        return false
    }

    /**
     * Returns normally when the permission is accepted and signals every rejection as
     * PermissionException. Mode 21 uses the provider's asset and signatures; all other modes use
     * the manifest meta-data check.
     */
    fun checkPermission(context: Context, providerPackageName: String, permissionName: String) {
        val d: PermissionConfig
        when (mode) {

            21-> {
                val consumerPackageName = context.getPackageName()
                try {
                    // A provider that is not installed surfaces as NameNotFoundException, caught
                    // below and wrapped.
                    val createPackageContext = context.createPackageContext(providerPackageName, 0)

                    d =
                        try {
                            // The provider's asset is searched for an entry keyed by this app's
                            // own package name; use closes the stream even when parsing throws.
                            createPackageContext.getAssets().open("fbpermissions.json")
                                .use { inputStream ->
                                    ArithmeticOperation(
                                        inputStream,
                                        providerPackageName,
                                        consumerPackageName
                                    )
                                }
                        } catch (e2: IOException) {
                            throw PermissionException(
                                "Failed to read FBPermission asset file from package '" + providerPackageName + "'",
                                e2
                            )
                        } catch (e3: JSONException) {
                            throw PermissionException(
                                "Failed to decode FBPermission asset file from package '" + providerPackageName + "'",
                                e3
                            )
                        }
                } catch (e: PackageManager.NameNotFoundException) {
                    throw PermissionException(
                        "Cannot create package context for '" + providerPackageName + "'",
                        e
                    )
                }

                // A SecurityException while obtaining the developer key is wrapped; a null or
                // empty key is rejected next.
                val developerKey = try {
                    ThreadChecks.developerKeyOf(context, providerPackageName).value
                } catch (e: SecurityException) {
                    throw PermissionException(
                        "Invalid developer key for package '" + providerPackageName + "' while verifying '" + permissionName + "'",
                        e
                    )
                }

                if (developerKey == null || developerKey.isEmpty()) {
                    throw PermissionException(
                        "Empty developer key for package '" + providerPackageName + "' while verifying '" + permissionName + "'"
                    )
                }

                // Both a missing package and any RuntimeException from the lookup become the same
                // PermissionException.
                val longVersionCode = try {
                    (PackageLookup.find(context, 0, providerPackageName).result as PackageInfo).getLongVersionCode()
                } catch (e: PackageManager.NameNotFoundException) {
                    throw PermissionException(
                        "Exception in getting version code for package '" + providerPackageName + "' while verifying '" + permissionName + "'",
                        e
                    )
                } catch (e: RuntimeException) {
                    throw PermissionException(
                        "Exception in getting version code for package '" + providerPackageName + "' while verifying '" + permissionName + "'",
                        e
                    )
                }
                // A version code of zero or below is treated as invalid.
                if (longVersionCode <= 0L) {
                    throw PermissionException(
                        "Invalid version code for package '" + providerPackageName + "' while verifying '" + permissionName + "'"
                    )
                }

                // Passes only if both sets are non-empty and at least one signature has a
                // non-empty algorithm and value; TextUtils.isEmpty counts null and "" as empty.
                val hasValidSignature = if (!d.signatures.isEmpty() && !d.permissions.isEmpty())
                    (d.signatures as Iterable<SignatureEntry>).any { s -> !TextUtils.isEmpty(s.algorithm) && !TextUtils.isEmpty(s.value) }
                else false
                if (!hasValidSignature) {
                    throw PermissionException(
                        "Invalid signature or algorithm for package '" + providerPackageName + "' while verifying '" + permissionName + "'"
                    )
                }
                // The public key passed on comes from this app's own signing certificate, not the
                // provider's; SecurityException and CertificateException from this block are both
                // wrapped.
                try {
                    val signPublicKey2 = getSigningPublicKey(context, consumerPackageName)
                    d.verify(permissionName, context.getPackageName(), signPublicKey2, providerPackageName, longVersionCode, developerKey)
                }
                catch (e: SecurityException) {
                    throw PermissionException("Failed to get provider package signature", e)
                }
                catch (e4: CertificateException) {
                    throw PermissionException("Unable to parse consumer package certificate", e4)
                }
            }

            else->{
                var declaredPermissions: List<String> = emptyList()
                try {
                    val packageManager = context.getPackageManager()
                    // Flag 128 asks for the manifest meta-data bundle read next; API 33 and above
                    // need the ApplicationInfoFlags overload.
                    val applicationInfo = if (Build.VERSION.SDK_INT >= 33) packageManager.getApplicationInfo(providerPackageName, PackageManager.ApplicationInfoFlags.of(
                        128
                    )) else packageManager.getApplicationInfo(providerPackageName, 128)
                    val bundle = applicationInfo.metaData
                    // A null or empty bundle leaves the list empty, so the check below rejects the
                    // permission.
                    if (bundle != null && bundle.size() > 0) {
                        val found: MutableList<String> = ArrayList()
                        declaredPermissions = found
                        for (key in bundle.keySet()) {
                            // Keys are collected only if they contain ".fbpermission."; the later
                            // check needs an exact match, so "a.fbpermission.READ" accepts only
                            // that exact permissionName.
                            if (key.contains(".fbpermission.")) {
                                found.add(key)
                            }
                        }
                    }
                } catch (e: PackageManager.NameNotFoundException) {
                    // An unknown provider package also ends in the "has not declared" rejection
                    // rather than a separate error.
                    declaredPermissions = emptyList()
                }
                if (!declaredPermissions.contains(permissionName)) {
                    throw PermissionException(
                        "Caller '" + providerPackageName + "' has not declared the FbPermission: '" + permissionName + "' in its AndroidManifest.xml"
                    )
                }

            }
        }
    }

    fun currentTimeMillis(): Long {
        when(mode){
            // Elapsed realtime counts from boot while the default is wall-clock time, so readings
            // from helpers in different modes cannot be compared.
            27 -> return SystemClock.elapsedRealtime()
            else -> return System.currentTimeMillis()
        }
    }

    // A registered load observer fails here before and after loading.
    fun loadNativeLibrary(i: Int, open: String) {
        val observerHolder = LoadObservers.observers
        val before = observerHolder.get() as Array<LoadObserver>?
        if (before != null && before.size > 0) {
            val observer = before[0]
            throw NullPointerException()
        }
        try {
            // The finally block checks the observers again even when System.load throws; they are
            // read afresh, so an observer registered during the load is also seen.
            System.load(open)
        } finally {
            val after = LoadObservers.observers.get() as Array<LoadObserver>?
            if (after != null && after.size > 0) {
                val observer = after[0]
                throw NullPointerException()
            }
        }
    }

    override fun toString(): String {
        when(mode){
            // Any mode other than 26 falls back to the default Object string.
            26 -> return "CompositionErrorContext"
            else -> {}
        }
        return super.toString()
    }

    // Rebuilds every named component of the registrar with its factory wrapped.
    fun wrapComponents(registrar: ComponentRegistrar): List<RegisteredComponent> {
        // Components keep their order; unnamed ones are added unchanged. Named ones are rebuilt
        // with every field copied except the factory, which becomes a TaggedFunction holding the
        // name and the original component.
        val list = ArrayList<RegisteredComponent>()
        for (component in registrar.components as List<RegisteredComponent>) {
            var wrapped = component
            val name = component.name
            if (name != null) {
                val factory = TaggedFunction(18, name, component)
                wrapped = RegisteredComponent(
                    name,
                    component.interfaces,
                    component.dependencies,
                    component.instantiation,
                    component.type,
                    factory,
                    component.events
                )
            }
            list.add(wrapped)
        }
        return list
    }

}
