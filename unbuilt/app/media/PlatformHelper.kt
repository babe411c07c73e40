/*
 * Groups several platform services behind one class whose kind, fixed at construction, selects how
 * several interface methods behave. Media codecs are created by name, configured, started and
 * wrapped with their controller. Fonts are loaded from content URIs into font families, and a
 * typeface is built from a primary family plus fallbacks, styled by its nearest-matching font.
 * After a link error, retryLoad walks the given sources in a way chosen by kind and returns a
 * boolean from that walk. accept sends a binder callback bound to the task completion source to a
 * remote service, with a transaction code chosen by kind.
 */
package app.media

import android.content.ContentResolver
import android.content.Context
import android.graphics.Typeface
import android.graphics.fonts.Font
import android.graphics.fonts.FontFamily
import android.graphics.fonts.FontStyle
import android.media.MediaCodec
import android.media.MediaCrypto
import android.media.MediaFormat
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IInterface
import android.os.Parcel
import android.os.Trace
import android.text.TextUtils
import android.util.Log
import android.view.Surface

import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.GoogleApi
import com.google.android.gms.common.api.internal.RemoteCall
import com.google.android.gms.common.internal.BaseGmsClient
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.firebase.analytics.connector.internal.AnalyticsConnectorRegistrar

import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.util.Objects
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import binder.BinderClient
import binder.BinderParcels
import binder.BinderService
import binder.CallbackStub
import binder.ListenerStub
import binder.ProxyBase
import catalog.LibraryEntry
import codec.CodecFactory
import codec.CodecInfo
import codec.CodecResult
import codec.CodecWrapper
import continuation.TaskContinuation
import continuation.TaskSource
import control.CodecController
import events.EventReceiver
import fontprovider.FontInfo
import libraries.LibraryDependency
import libraries.LibraryProvider
import libraries.LibraryRegistry
import nativeload.LibraryLoader
import params.CodecParams
import parsing.ResponseParser
import recovery.RecoveryHandler
import registry.InstanceContainer
import registry.InstanceFactory
import remote.CompletionBinder
import remote.RemoteClient
import remote.RemoteParcels
import remote.RemoteService
import remote.ResultBinder
import remote.ResultListener
import remote.StatusListener
import request.DefaultRequest
import request.RequestFactory
import request.RequestSource
import request.RequestState
import stream.SourceInputStream
import text.ValueParser

open class PlatformHelper : InstanceFactory, ResponseParser, LibraryProvider, RequestFactory, EventReceiver,
    RemoteCall<Api.AnyClient, Any?>, LibraryLoader, CodecFactory, RecoveryHandler, TaskContinuation {

    /**
     * Set once by a constructor and never changed. retryLoad, accept, getLibraries, getLibraryDeps
     * and getLibrary switch on it using the values 7, 15 to 18, 21, 22 and 24; any other value
     * takes each method's else branch.
     */
    @JvmField
    val kind: Int

    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            14 -> ConcurrentHashMap<Any, Any>()
            else -> UUID.randomUUID()
        }
    }

    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    constructor(api: GoogleApi<*>, kind: Int) {
        this.kind = kind
    }

    /**
     * Uses the DEFAULT source with a null state, while createRequest passes both of its arguments
     * straight to DefaultRequest.
     */
    override fun createDefaultRequest(): ResponseParser = DefaultRequest(RequestSource.DEFAULT, null)

    override fun createRequest(source: RequestSource, state: RequestState): ResponseParser = DefaultRequest(source, state)

    companion object {
        @JvmField
        val DEFAULT = PlatformHelper(2, false)

        // Each long packs the raw bits of two floats, the first in the high half
        @JvmStatic
        fun createConfig(list: List<*>): ManifestStore {
            // Both halves are 0.0f, whose raw bits are zero, so start is 0L; the 0xffffffffL mask
            // keeps a negative float's sign extension out of the high half.
            val start = (0.0f.toRawBits().toLong() shl 32) or (0.0f.toRawBits().toLong() and 0xffffffffL)
            // High half 0.0f and low half positive infinity, so end is 0x000000007F800000L.
            val end = (0.0f.toRawBits().toLong() shl 32) or
                (Float.POSITIVE_INFINITY.toRawBits().toLong() and 0xffffffffL)
            return ManifestStore(list, null, start, end)
        }

        @JvmStatic
        @Throws(IOException::class)
        fun createCodec(params: CodecParams): MediaCodec {
            // params.codecInfo must be a CodecInfo; its name both selects the codec and labels the
            // trace section.
            val name = (params.codecInfo as CodecInfo).name
            Trace.beginSection("createCodec:$name")
            val codec = MediaCodec.createByCodecName(name)
            Trace.endSection()
            return codec
        }

        @JvmStatic
        fun findBestFont(family: FontFamily, styleFlags: Int): Font {
            // Bit 1 of styleFlags asks for bold (weight 700) and bit 2 for italic, and other bits
            // are ignored, so flags 3 request bold italic.
            val style = FontStyle(
                if ((styleFlags and 1) != 0) FontStyle.FONT_WEIGHT_BOLD else FontStyle.FONT_WEIGHT_NORMAL,
                if ((styleFlags and 2) != 0) FontStyle.FONT_SLANT_ITALIC else FontStyle.FONT_SLANT_UPRIGHT
            )

            // The first font seeds the search, and a later font replaces it only when strictly
            // closer, so on a tie the earliest font wins.
            var bestMatch = family.getFont(0)
            var minDistance = styleDistance(style, bestMatch.style)

            for (i in 1 until family.size) {
                val candidate = family.getFont(i)
                val distance = styleDistance(style, candidate.style)
                if (distance < minDistance) {
                    bestMatch = candidate
                    minDistance = distance
                }
            }

            return bestMatch
        }

        @JvmStatic
        fun styleDistance(s1: FontStyle, s2: FontStyle): Int {
            // A slant mismatch costs 2, and each whole 100 of weight difference costs 1 through
            // integer division. For a bold italic request, 700 upright scores 2, 400 italic scores
            // 3 and 400 upright scores 5, so bold upright is picked.
            return (if (s1.slant == s2.slant) 0 else 2) + Math.abs(s1.weight - s2.weight) / 100
        }
    }

    override fun loadLibrary(s1: String): Boolean {
        // System.loadLibrary throws UnsatisfiedLinkError on failure instead of returning, so true
        // comes back only after a successful load.
        System.loadLibrary(s1)
        return true
    }

    override fun retryLoad(e: UnsatisfiedLinkError, sources: Array<com.facebook.soloader.A_2>): Boolean {
        return when (kind) {
            // Only errors of type z_2 are handled here; any other error returns false without
            // touching the sources.
            21 -> {
                val isLoaderError = e is com.facebook.soloader.z_2
                var recovered = false
                if (isLoaderError) {
                    var refreshed = 0
                    // For each G_2 source that is not a b_2, the entries from f() are checked for
                    // a file named by the entry's d under the parent a. The first missing file
                    // triggers d(2), and the walk moves on to the next source.
                    for (source in sources) {
                        if (source is com.facebook.soloader.G_2 && source !is com.facebook.soloader.b_2) {
                            val unpacking: com.facebook.soloader.G_2 = source
                            try {
                                val dsos = unpacking.f()
                                for (dso in dsos) {
                                    val name = dso.d
                                    var file: File? = File(unpacking.a, name)
                                    if (!file.exists()) {
                                        file = null
                                    }
                                    // A missing library file forces the source to be unpacked again
                                    if (file == null) {
                                        unpacking.d(2)
                                        refreshed = 1
                                        break
                                    }
                                }
                            } catch (failure: Exception) {
                                // An exception from f() or d(2) ends the walk at once and returns
                                // false, even if an earlier source was already refreshed.
                                return recovered
                            }
                        }
                    }
                    // True only when at least one source had a missing file and was refreshed.
                    if (refreshed != 0) {
                        recovered = true
                    }
                }
                recovered
            }
            22 -> {
                val isLoaderError = e is com.facebook.soloader.z_2
                var recovered = false
                // Handles z_2 errors that are not also y_2; every other error returns false.
                if (isLoaderError && e !is com.facebook.soloader.y_2) {
                    val library = (e as com.facebook.soloader.z_2).d
                    Objects.toString(e)
                    if (library != null) {
                        ", retrying for specific library " + library
                    }
                    // Calls d(2) on every G_2 source that is not a b_2, with no file check, and
                    // the first exception returns false.
                    for (source in sources) {
                        if (source is com.facebook.soloader.G_2) {
                            val unpacking: com.facebook.soloader.G_2 = source
                            if (unpacking !is com.facebook.soloader.b_2) {
                                try {
                                    unpacking.d(2)
                                } catch (failure: Exception) {
                                    return recovered
                                }
                            }
                        }
                    }
                    // Reached only when the loop finished without an exception, so the result is
                    // true even if no source qualified.
                    recovered = true
                }
                recovered
            }
            else -> {
                // For other kinds, each G_2 source's directory a is paired with a dso_lock file
                // there. That pair is passed to B_2.d, and the returned object is closed at once.
                // Failures are swallowed, so the result is true in every case.
                for (source in sources) {
                    if (source is com.facebook.soloader.G_2) {
                        val directorySource: com.facebook.soloader.e_2 = source
                        val directory = directorySource.a
                        val file = File(directory, "dso_lock")
                        try {
                            val lock = com.facebook.soloader.B_2.d(directory, file)
                            lock.close()
                        } catch (failure: Exception) {
                            Objects.toString(directory)
                        }
                    }
                }
                true
            }
        }
    }

    @Throws(IOException::class)
    override fun openCodec(params: CodecParams): CodecResult {
        // Declared outside the try so the catch blocks can release a codec that was created but
        // failed to configure or start. It stays null if creation itself failed.
        var codec: MediaCodec? = null
        try {
            codec = createCodec(params)
            Trace.beginSection("configureCodec")
            val surf = params.surface as Surface?
            // Flag 8 configures a detached surface when none is given
            val flags = if (surf == null && (params.codecInfo as CodecInfo).detachedSurfaceSupported && Build.VERSION.SDK_INT >= 35) 8 else 0
            // format and crypto may be null. Because the params fields are cast, a wrong type
            // throws ClassCastException, which as a RuntimeException also releases the codec.
            codec.configure(params.format as MediaFormat?, surf, params.crypto as MediaCrypto?, flags)
            Trace.endSection()
            Trace.beginSection("startCodec")
            codec.start()
            Trace.endSection()
            // The started codec is handed to the wrapper together with the optional controller.
            return CodecWrapper(codec, params.controller as CodecController?)
        } catch (e: IOException) {
            // Releases before rethrowing so a failed setup does not keep codec resources, and the
            // caller receives the original exception unchanged.
            codec?.release()
            throw e
        } catch (e: RuntimeException) {
            codec?.release()
            throw e
        }
    }

    override fun getLibraries(): Array<LibraryEntry> {
        when (kind) {
            // Kind 7 returns an empty array without touching LibraryRegistry; every other kind
            // delegates to its singleton.
            7 -> return arrayOf()
            else -> {
                val provider = LibraryRegistry.getInstance()
                return provider.getLibraries()
            }
        }
    }

    override fun getLibraryDeps(): Array<LibraryDependency> {
        when (kind) {
            // Same split as getLibraries: kind 7 is empty, and other kinds ask the registry.
            7 -> return arrayOf()
            else -> {
                val provider = LibraryRegistry.getInstance()
                return provider.getLibraryDeps()
            }
        }
    }

    override fun handleEvent(container: InstanceContainer): Any? = AnalyticsConnectorRegistrar.zza(container)

    override fun checkLogging(bundle: Bundle) {
        // Level 3 is Log.DEBUG, checked for the FirebaseCrashlytics tag.
        Log.isLoggable("FirebaseCrashlytics", 3)
    }

    /**
     * Each kind wraps the completion source in its own binder callback, writes that binder into a
     * parcel from the client's service and sends it with a kind-specific transaction code. This
     * method never sets a task result itself.
     */
    override fun accept(anyClient: Api.AnyClient, completion: TaskCompletionSource<Any?>) {
        when (kind) {
            15 -> {
                // The client and completion are cast to the types each branch expects, so a
                // different client type, or a completion that is not a TaskSource, throws
                // ClassCastException.
                val client: BaseGmsClient<*> = anyClient as RemoteClient
                val source = completion as TaskSource
                val binder = ResultBinder(0, source)
                val service = client.service as RemoteService
                val parcel: Parcel = service.obtainParcel()
                RemoteParcels.VALUE
                parcel.writeStrongBinder(binder)
                // Sends code 4 with a ResultBinder; kinds 16, 17 and 18 differ only in their
                // callback type and in codes 3, 6 and 1.
                service.transact(4, parcel)
            }
            16 -> {
                val client: BaseGmsClient<*> = anyClient as RemoteClient
                val source = completion as TaskSource
                val listener: IInterface = ResultListener(source)
                val service = client.service as RemoteService
                val parcel: Parcel = service.obtainParcel()
                RemoteParcels.VALUE
                parcel.writeStrongBinder(listener.asBinder())
                service.transact(3, parcel)
            }
            17 -> {
                val client: BaseGmsClient<*> = anyClient as RemoteClient
                val source = completion as TaskSource
                val listener: IInterface = StatusListener(source)
                val service = client.service as RemoteService
                val parcel: Parcel = service.obtainParcel()
                RemoteParcels.VALUE
                parcel.writeStrongBinder(listener.asBinder())
                service.transact(6, parcel)
            }
            18 -> {
                val client: BaseGmsClient<*> = anyClient as RemoteClient
                val source = completion as TaskSource
                val service = client.service as RemoteService
                val binder = CompletionBinder(1, source)
                val parcel: Parcel = service.obtainParcel()
                RemoteParcels.VALUE
                parcel.writeStrongBinder(binder)
                service.transact(1, parcel)
            }
            24 -> {
                // Kind 24 and the default branch use a BinderClient instead: the parcel starts
                // with the interface token, and the transact call returns nothing.
                val client: BaseGmsClient<*> = anyClient as BinderClient
                val source = completion as TaskSource
                val listener: IInterface = ListenerStub(2, source)
                val service: ProxyBase = client.service as BinderService
                val parcel: Parcel = service.obtainAndWriteInterfaceToken()
                BinderParcels.VALUE
                parcel.writeStrongBinder(listener.asBinder())
                service.transactAndReadExceptionReturnVoid(11, parcel)
            }
            else -> {
                val client: BaseGmsClient<*> = anyClient as BinderClient
                val source = completion as TaskSource
                val listener: IInterface = CallbackStub(1, source)
                val service: ProxyBase = client.service as BinderService
                val parcel: Parcel = service.obtainAndWriteInterfaceToken()
                BinderParcels.VALUE
                parcel.writeStrongBinder(listener.asBinder())
                // The default branch sends a CallbackStub with code 2, where kind 24 sends a
                // ListenerStub with code 11.
                service.transactAndReadExceptionReturnVoid(2, parcel)
            }
        }
    }

    override fun then(value: Any?): Task<*> {
        // Ignores value and returns an already completed task holding true, so a continuation
        // chain goes on immediately.
        return Tasks.forResult(true)
    }

    override fun getLibrary(): Boolean {
        return when (kind) {
            // Kind 7 reports false, and other kinds ask the LibraryRegistry singleton.
            7 -> false
            else -> LibraryRegistry.getInstance().getLibrary()
        }
    }

    open fun createTypeface(
        context: Context,
        style: Int,
        fallbacks: List<Array<FontInfo>>
    ): Typeface? {
        val contentResolver = context.contentResolver

        return try {
            // The first list builds the primary family. An empty fallbacks list makes fallbacks[0]
            // throw, and the catch below turns that into null.
            val family: FontFamily? = buildFontFamily(fallbacks[0], contentResolver)
            // Without a primary family the result is null, even if later lists would load.
            if (family != null) {
                val builder = Typeface.CustomFallbackBuilder(family)
                // Later lists become fallbacks in order; a list whose fonts all fail is skipped
                // rather than failing the typeface.
                for (i in 1 until fallbacks.size) {
                    val fallback = buildFontFamily(fallbacks[i], contentResolver)
                    if (fallback != null) {
                        builder.addCustomFallback(fallback)
                    }
                }
                // The style comes from the primary family's font closest to the requested flags,
                // not from the flags themselves, so the typeface uses a weight and slant that the
                // family actually contains.
                builder.setStyle(findBestFont(family, style).style).build()
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }

    open fun buildFontFamily(fonts: Array<FontInfo>, cr: ContentResolver): FontFamily? {
        // Stays null until a font loads; the first loaded font creates the builder, and each later
        // font is added to it.
        var familyBuilder: FontFamily.Builder? = null
        for (info in fonts) {
            var font: Font? = null
            // URIs with the systemfont scheme go through systemFont, which in this class always
            // throws; nothing here catches that.
            if (info.uri.scheme == "systemfont") {
                font = systemFont(info)
            } else {
                val uri = info.uri
                val variations = info.variationSettings
                // An IOException while opening the descriptor or building the font skips only this
                // entry.
                try {
                    // Opened read-only. use closes the descriptor after the font is built, and a
                    // null descriptor leaves font null, so the entry is skipped.
                    cr.openFileDescriptor(uri, "r", null).use { pfd ->
                        if (pfd != null) {
                            val builder = Font.Builder(pfd)
                                .setWeight(info.weight)
                                .setSlant((if (info.italic) 1 else 0))
                                .setTtcIndex(info.ttcIndex)
                            // Variation settings are applied only when non-empty, and
                            // TextUtils.isEmpty also treats null as empty.
                            if (!TextUtils.isEmpty(variations)) {
                                builder.setFontVariationSettings(variations)
                            }
                            font = builder.build()
                        } else {
                            font = null
                            return@use
                        }
                    }
                } catch (e: IOException) { font = null }
            }

            font?.let {
                familyBuilder?.addFont(it) ?: run {
                    familyBuilder = FontFamily.Builder(it)
                }
            }
        }

        // Null when fonts is empty or when no entry produced a font.
        return familyBuilder?.build()
    }

    open fun systemFont(info: FontInfo): Font {
        // Subclasses may override this to supply fonts for the systemfont scheme.
        throw UnsupportedOperationException("Getting font from Typeface is not supported before API31")
    }

    /**
     * Reads only the first line of the stream and passes it to ValueParser.parse; an empty stream
     * makes readLine return null.
     */
    @Throws(IOException::class)
    override fun readFirstLine(uri: Uri, input: SourceInputStream): Any? = ValueParser.parse(
        BufferedReader(InputStreamReader(input)).readLine()
    )
}
