/*
 * Bundles unrelated Android and byte-level helpers behind one class that also serves as a config
 * factory, executor supplier and input mapper. The companion's timeout queue is a singly linked
 * list behind a sentinel head: insertTimeoutNode adds nodes in deadline order and signals a
 * condition, and awaitTimeoutNode waits on that condition and removes expired nodes. The APK
 * helpers use getApkPaths to scan the base and split APKs for native library entries.
 * initComponents builds the app's analytics, connection and device-monitoring objects in a fixed
 * order and returns them together.
 */
package app.util

import adapters.CallbackAdapter
import adapters.Options
import analytics.events.Analytics
import analytics.events.EventDatabaseHelper
import analytics.events.LifecycleStopObserver
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Path
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.Selection
import android.view.Surface
import bluetooth.BluetoothConnectionMonitor
import bytestream.AsyncNode
import bytestream.ByteChecks
import bytestream.ByteString
import bytestream.HttpPath
import bytestream.Watchdog
import bytestream.WriteBuffer
import bytestreamimpl.HexDigits
import bytestreamimpl.PathCodec
import com.facebook.soloader.SoLoader
import com.google.android.gms.internal.measurement.H1
import com.google.android.gms.internal.play_billing.j2_2
import components.Components
import dbconfig.ConfigFactory
import dbconfig.ConfigResult
import dbconfig.ConfigurationSpec
import dbframework.FrameworkConfigResult
import app.device.session.DeviceInfo
import device.DeviceMonitor
import device.RequestError
import executors.Wrapper
import fonts.FontProvider
import ui.font.FontStyleSpec
import functions.Holder
import holders.CodecParams
import holders.DelegateHolder
import input.InputConnectionWrapper
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.util.HashSet
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import java.util.zip.ZipFile
import kotlin.math.max
import kotlin.math.min
import kotlin.text.Charsets
import kotlin.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import media.BufferHolder
import messaging.MessageChannel
import options.ClientOptions
import pools.CapacityBuffer
import protoio.Wire
import requests.DeviceRequest
import requests.RequestFailure
import services.DeviceRepository
import app.core3.ServiceHelper
import session.ConnectionManager
import setup.ConfigLoader
import slots.HashSlotSet
import app.pipeline.ConfigurableHolder
import suppliers.Supplier
import wearable.AcdcClients

class AndroidUtils : ConfigFactory, Supplier, FontProvider, Holder {

    constructor()

    constructor(kind: Int) {
        if (kind != 19) {
            CapacityBuffer(16)
            HashSlotSet()
        }
    }

    /**
     * Any input that is not a j2_2 throws ClassCastException.
     */
    public override fun apply(input: Any?): Any? {
        return (input as j2_2).b()
    }

    companion object {
        @JvmField
        var instance: AndroidUtils? = null

        @JvmField
        var fallbackInstance: AndroidUtils? = null

        /**
         * The first call lazily creates the sentinel head and starts a daemon Watchdog thread, so
         * the queue and its consumer come into being together.
         */
        @JvmStatic
        fun insertTimeoutNode(node: AsyncNode, timeoutNanos: Long, hasDeadline: Boolean) {
            if (AsyncNode.head == null) {
                AsyncNode.head = AsyncNode()
                Watchdog("Okio Watchdog").apply {
                    isDaemon = true
                    start()
                }
            }

            val now = System.nanoTime()
            // With both a timeout and a deadline, the earlier one wins: now=1000, timeoutNanos=500
            // and a deadline at 1300 give 1000+min(500,300)=1300. A node with neither throws
            // AssertionError.
            node.timeoutAt = when {
                timeoutNanos != 0L && hasDeadline ->
                    now + minOf(timeoutNanos, node.deadlineNanoTime() - now)

                timeoutNanos != 0L ->
                    now + timeoutNanos

                hasDeadline ->
                    node.deadlineNanoTime()

                else ->
                    throw AssertionError()
            }

            // Keep the queue ordered by remaining time.
            val remaining = node.timeoutAt - now
            // Times are compared as offsets from now, not as raw nanoTime values, so the ordering
            // holds even if nanoTime wraps. The walk stops before the first node that ends
            // strictly later, so nodes with equal times stay in insertion order.
            var current = AsyncNode.head!!
            while (true) {
                val next = current.next ?: break
                if (remaining < next.timeoutAt - now) break
                current = next
            }
            node.next = current.next
            current.next = node
            // The waiter only watches the head's first node, so it is woken only when the new node
            // becomes the earliest.
            if (current === AsyncNode.head) {
                AsyncNode.condition.signal()
            }
        }

        @JvmStatic
        fun isNotClassFile(path: HttpPath): Boolean {
            // The file name is the part after the last separator.
            var nameBytes = path.bytes
            var lastSlash = nameBytes.lastIndexOf(PathCodec.SLASH)
            if (lastSlash == -1) {
                lastSlash = nameBytes.lastIndexOf(PathCodec.BACKSLASH)
            }
            // With no separator, a two-byte path that has a volume letter is a bare drive such as
            // "C:", so its name is empty and the method returns true.
            if (lastSlash != -1) {
                nameBytes = nameBytes.substring(lastSlash + 1)
            } else if (path.volumeLetter() != null && nameBytes.size == 2) {
                nameBytes = ByteString.EMPTY
            }

            return !nameBytes.utf8().endsWith(".class", ignoreCase = true)
        }

        @JvmStatic
        @Throws(InterruptedException::class)
        fun awaitTimeoutNode(): AsyncNode? {
            val head = AsyncNode.head!!
            val node = head.next

            // An empty queue waits up to IDLE_TIMEOUT_MILLIS. The head is returned only if nothing
            // arrived and the full idle time really passed, so an early signal or spurious wakeup
            // yields null.
            if (node == null) {
                val start = System.nanoTime()
                AsyncNode.condition.await(AsyncNode.IDLE_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)

                val current = AsyncNode.head!!
                return if (
                    current.next == null &&
                    System.nanoTime() - start >= AsyncNode.IDLE_TIMEOUT_NANOS
                ) {
                    AsyncNode.head
                } else {
                    null
                }
            }

            val waitNanos = node.timeoutAt - System.nanoTime()
            return when {
                // The earliest node is not due yet, so this sleeps until its time or until a
                // signal and lets the caller loop. Other nodes end later, so none of them is
                // checked.
                waitNanos > 0L -> {
                    AsyncNode.condition.await(waitNanos, TimeUnit.NANOSECONDS)
                    null
                }

                else -> {
                    // The expired node is unlinked from the front and its next pointer is cleared
                    // before it is handed back with state 2.
                    AsyncNode.head!!.next = node.next
                    node.next = null
                    node.state = 2
                    node
                }
            }
        }

        @JvmStatic
        fun closeQuietly(closeable: Closeable?) {
            try {
                closeable?.close()
            } catch (ioe: IOException) {
            }
        }

        @JvmStatic
        fun createTypeface(
            familyName: String?,
            weightStyle: FontStyleSpec,
            mode: Int
        ): Typeface {
            // The fast path applies only to mode 0 with Normal style and a null or empty family.
            // Everything else builds a typeface from the family (or DEFAULT), the spec's weight
            // and italic when mode is 1.
            if (mode == 0 && weightStyle == FontStyleSpec.Normal && familyName.isNullOrEmpty()) {
                return Typeface.DEFAULT
            }
            return Typeface.create(
                if (familyName == null) Typeface.DEFAULT else Typeface.create(familyName, 0),
                weightStyle.weight,
                mode == 1
            )
        }

        @JvmStatic
        fun decodeBase64(str: String): ByteString? {
            // Ignore trailing padding and whitespace.
            var limit = str.length
            while (limit > 0) {
                when (str[limit - 1]) {
                    '=', '\n', '\r', ' ', '\t' -> limit--
                    else -> break
                }
            }

            // Six bits per kept character gives an upper bound. Embedded whitespace also counts
            // toward limit, so the array may be oversized and is trimmed at the end.
            val out = ByteArray(
                (limit * 6L / 8L).toInt()
            )
            var outCount = 0
            var accumulator = 0
            var bitCount = 0
            var i = 0

            while (i < limit) {
                val sixBits = when (str[i]) {
                    in 'A'..'Z' -> str[i] - 'A'
                    in 'a'..'z' -> str[i] - ('a' - 26)
                    in '0'..'9' -> str[i] - '0' + 52
                    '+', '-' -> 62
                    '/', '_' -> 63
                    '\n', '\r', ' ', '\t' -> {
                        i++
                        continue
                    }
                    else -> return null
                }

                // Only the low 24 bits matter, since bits shifted past 32 are dropped. Every
                // fourth character completes three bytes.
                accumulator = (accumulator shl 6) or sixBits
                bitCount++
                if ((bitCount and 3) == 0) {
                    out[outCount++] = (accumulator shr 16).toByte()
                    out[outCount++] = (accumulator shr 8).toByte()
                    out[outCount++] = accumulator.toByte()
                }
                i++
            }

            when (bitCount and 3) {
                0 -> {
                }
                // One leftover character carries only 6 bits, which is less than a byte, so the
                // input is rejected.
                1 -> return null
                // Two leftover characters hold 12 bits. Shifting left 12 and right 16 keeps their
                // top 8 bits as one byte.
                2 -> out[outCount++] = ((accumulator shl 12) shr 16).toByte()
                // Three leftover characters hold 18 bits. One more 6-bit shift aligns them so that
                // the top two bytes are emitted.
                3 -> {
                    accumulator = accumulator shl 6
                    out[outCount++] = (accumulator shr 16).toByte()
                    out[outCount++] = (accumulator shr 8).toByte()
                }
            }

            return ByteString(
                if (outCount == out.size) out else out.copyOf(outCount)
            )
        }

        @JvmStatic
        fun decodeHex(hex: String): ByteString {
            // Odd-length input throws IllegalArgumentException. Each pair becomes high*16+low, so
            // the digits 1 and 15 give 31.
            require(hex.length % 2 == 0) {
                "Unexpected hex string: $hex"
            }

            val bytes = ByteArray(hex.length / 2)
            var i = 0
            while (i < bytes.size) {
                val high = HexDigits.decode(hex[i * 2])
                val low = HexDigits.decode(hex[i * 2 + 1])
                bytes[i] = ((high shl 4) + low).toByte()
                i++
            }
            return ByteString(bytes)
        }

        @JvmStatic
        fun encodeUtf8(str: String): ByteString {
            // The source string is stored on the result along with its UTF-8 bytes.
            val bytes = str.toByteArray(Charsets.UTF_8)
            return ByteString(bytes).also {
                it.text = str
            }
        }

        @JvmStatic
        fun findNativeLibrary(
            context: Context,
            abis: Array<String>,
            name: String,
            logger: ServiceHelper
        ): CodecParams? {
            for (apkPath in getApkPaths(context)) {
                var zipFile: ZipFile? = null

                var attempts = 0
                // Opening is tried up to five times, and IOExceptions are ignored. If every
                // attempt fails, zipFile stays null and this APK is skipped.
                while (attempts++ < 5) {
                    try {
                        zipFile = ZipFile(File(apkPath), 1)
                        break
                    } catch (ioe: IOException) {
                    }
                }

                if (zipFile != null) {
                    var tries = 0
                    while (tries++ < 5) {
                        for (abi in abis) {
                            val entryName = "lib${File.separatorChar}$abi${File.separatorChar}$name"
                            logger.logFormatted(
                                "Looking for %s in APK %s...",
                                entryName,
                                apkPath
                            )
                            zipFile.getEntry(entryName)?.let { found ->
                                return CodecParams(9, false).apply {
                                    file = zipFile
                                    entry = found
                                }
                            }
                        }
                    }

                    // This is reached only when no ABI matched, so the archive is closed before
                    // the next APK is tried.
                    try {
                        zipFile.close()
                    } catch (ioe: IOException) {
                    }
                }
            }

            return null
        }

        @JvmStatic
        fun parsePath(path: String): HttpPath {
            val buffer = WriteBuffer()
            buffer.writeUtf8(path)
            return PathCodec.toPath(buffer, false)
        }

        @JvmStatic
        fun fileToPath(file: File): HttpPath {
            return parsePath(file.toString())
        }

        @JvmStatic
        fun getScreenOrientation(activity: Activity): Int {
            val rotation = activity.display!!.rotation
            val orientation = activity.resources.configuration.orientation

            return when (orientation) {
                Configuration.ORIENTATION_PORTRAIT -> {
                    if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
                        1
                    } else {
                        2
                    }
                }

                Configuration.ORIENTATION_LANDSCAPE -> {
                    if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
                        3
                    } else {
                        4
                    }
                }

                else -> 5
            }
        }

        @JvmStatic
        fun createLinePath(
            startX: Float,
            startY: Float,
            endX: Float,
            endY: Float
        ): Path {
            return Path().also {
                it.moveTo(startX, startY)
                it.lineTo(endX, endY)
            }
        }

        @JvmStatic
        fun listNativeLibDirs(context: Context, configName: String): Array<String> {
            // The group captures the directory between "lib/" and "/<configName>" without crossing
            // a separator. configName is inserted as regex text.
            val pattern = Pattern.compile(
                "lib${File.separatorChar}([^\\${File.separatorChar}]*)${File.separatorChar}$configName"
            )
            val dirs = HashSet<String>()

            // APKs that fail to open are skipped. The result holds distinct names in HashSet
            // order, which is unspecified.
            for (apkPath in getApkPaths(context)) {
                val zipFile = try {
                    ZipFile(File(apkPath), 1)
                } catch (e: IOException) {
                    continue
                }

                val entries = zipFile.entries()
                while (entries.hasMoreElements()) {
                    val matcher = pattern.matcher(entries.nextElement().name)
                    if (matcher.matches()) {
                        dirs.add(matcher.group(1))
                    }
                }

                try {
                    zipFile.close()
                } catch (e: IOException) {
                }
            }

            return dirs.toTypedArray()
        }

        @JvmStatic
        fun deleteSurroundingText(
            wrapper: InputConnectionWrapper,
            content: Editable?,
            beforeLength: Int,
            afterLength: Int,
            inCodePoints: Boolean
        ): Boolean {
            if (content == null || beforeLength < 0 || afterLength < 0) return false

            var selectionStart = Selection.getSelectionStart(content)
            var selectionEnd = Selection.getSelectionEnd(content)
            if (selectionStart == -1 || selectionEnd == -1 || selectionStart != selectionEnd) return false

            var deleteStart: Int
            var deleteEnd: Int

            // Code-point mode counts a surrogate pair as one unit. For "a😀b" with the cursor at 3
            // and beforeLength 1, the walk sees the low surrogate at 2 and the high one at 1, so
            // deleteStart becomes 1.
            if (inCodePoints) {
                // Walk back by code points; -1 marks a broken surrogate pair.
                var remainingBefore = beforeLength.coerceAtLeast(0)
                val length = content.length
                deleteStart = selectionStart
                if (selectionStart >= 0 && length >= selectionStart && remainingBefore >= 0) {
                    var lowSurrogateSeen = false
                    while (remainingBefore != 0) {
                        deleteStart--
                        if (deleteStart < 0) {
                            // Reaching the start while still inside a pair means an unpaired low
                            // surrogate, which is treated as broken. Otherwise deletion is clamped
                            // to 0.
                            deleteStart = if (lowSurrogateSeen) -1 else 0
                            break
                        }
                        val ch = content[deleteStart]
                        if (lowSurrogateSeen) {
                            if (!Character.isHighSurrogate(ch)) {
                                deleteStart = -1
                                break
                            }
                            remainingBefore--
                            lowSurrogateSeen = false
                        } else if (!Character.isSurrogate(ch)) {
                            remainingBefore--
                        } else if (Character.isHighSurrogate(ch)) {
                            deleteStart = -1
                            break
                        } else {
                            lowSurrogateSeen = true
                        }
                    }
                } else {
                    deleteStart = -1
                }

                // Walk forward by code points; -1 marks a broken surrogate pair.
                var remainingAfter = afterLength.coerceAtLeast(0)
                val endLimit = content.length
                deleteEnd = selectionEnd
                if (selectionEnd >= 0 && endLimit >= selectionEnd && remainingAfter >= 0) {
                    var highSurrogateSeen = false
                    while (remainingAfter != 0) {
                        if (deleteEnd >= endLimit) {
                            // Reaching the end after a lone high surrogate is broken. Otherwise
                            // deletion is clamped to the text length.
                            deleteEnd = if (highSurrogateSeen) -1 else endLimit
                            break
                        }
                        val ch = content[deleteEnd]
                        if (highSurrogateSeen) {
                            if (!Character.isLowSurrogate(ch)) {
                                deleteEnd = -1
                                break
                            }
                            remainingAfter--
                            deleteEnd++
                            highSurrogateSeen = false
                        } else if (!Character.isSurrogate(ch)) {
                            remainingAfter--
                            deleteEnd++
                        } else if (Character.isLowSurrogate(ch)) {
                            deleteEnd = -1
                            break
                        } else {
                            deleteEnd++
                            highSurrogateSeen = true
                        }
                    }
                } else {
                    deleteEnd = -1
                }

                if (deleteStart == -1 || deleteEnd == -1) {
                    return false
                }
            } else {
                // Char mode simply clamps both ends to the text bounds.
                deleteStart = (selectionStart - beforeLength).coerceAtLeast(0)
                deleteEnd = (selectionEnd + afterLength).coerceAtMost(content.length)
            }

            var rangeStart = deleteStart
            var rangeEnd = deleteEnd
            // The range grows to cover every ReplacementGlyphSpan it touches, so a glyph is never
            // cut in half. Text is deleted and true returned only when at least one such span
            // overlaps.
            val spans = content.getSpans(rangeStart, rangeEnd, ReplacementGlyphSpan::class.java)
            if (spans != null && spans.isNotEmpty()) {
                for (span in spans) {
                    val spanStart = content.getSpanStart(span)
                    val spanEnd = content.getSpanEnd(span)
                    rangeStart = min(spanStart, rangeStart)
                    rangeEnd = max(spanEnd, rangeEnd)
                }

                rangeStart = rangeStart.coerceAtLeast(0)
                rangeEnd = rangeEnd.coerceAtMost(content.length)
                // The delete is wrapped in a batch edit on the wrapper.
                wrapper.beginBatchEdit()
                content.delete(rangeStart, rangeEnd)
                wrapper.endBatchEdit()
                return true
            }

            return false
        }

        @JvmStatic
        fun toByteString(bytes: ByteArray): ByteString {
            // The result gets its own copy, so later writes to the caller's array do not change
            // it.
            ByteChecks.checkOffsetAndCount(bytes.size, 0, bytes.size)
            return ByteString(bytes.copyOfRange(0, bytes.size))
        }

        @JvmStatic
        fun getApkPaths(context: Context): Array<String> {
            val applicationInfo = context.applicationInfo
            val splitPaths = applicationInfo.splitSourceDirs

            return if (splitPaths != null && splitPaths.isNotEmpty()) {
                val paths = arrayOfNulls<String>(splitPaths.size + 1)
                paths[0] = applicationInfo.sourceDir
                System.arraycopy(splitPaths, 0, paths, 1, splitPaths.size)
                @Suppress("UNCHECKED_CAST")
                paths as Array<String>
            } else {
                arrayOf(applicationInfo.sourceDir)
            }
        }
    }

    public override fun create(input: ConfigurationSpec): ConfigResult {
        // Each field is cast to its expected type, so a value of another type throws
        // ClassCastException.
        val nameStr = input.name as String?
        val options = input.options as Options?
        val context = input.context as Context?
        val noBackup = input.useNoBackupDirectory
        val allowDataLoss = input.allowDataLossOnRecovery
        return FrameworkConfigResult(context, nameStr, options, noBackup, allowDataLoss)
    }

    public override fun get(): Any {
        // Each call creates a new single-thread executor.
        return Wrapper(
            Executors.newSingleThreadExecutor(),
            1
        )
    }
}
