/*
 * Maps an integer kind, fixed at construction, to one of many unrelated one-argument conversions.
 * These include restoring pager state from a saved list, building delete-surrounding-text commands
 * from the cursor and its text boundaries, listing text-processing activities this app may start,
 * formatting preference entries, and packing two floats into a 64-bit offset and back. Each call
 * casts its argument to the type that kind expects, so a mismatched argument throws
 * ClassCastException. Any kind outside 0 to 28, including negatives, falls to the float-packing
 * branch.
 */
package app.callback

import app.textfield.TextFieldScrollPosition
import app.textfield.TextOffsets

import app.storage.FilePath

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo

import io.intercom.android.sdk.survey.ui.models.Answer

import java.io.File
import java.util.ArrayList
import java.util.function.Predicate

import kotlin.Unit

import app.animation.Vector2
import app.common.ValueHolder
import app.foundation.SelectionState
import app.foundation.VectorDefaults
import app.geometry.PackedOffset
import app.gestures.Orientation
import app.graphics.LayerScope
import app.input.DeleteSurroundingText
import app.input.InputAction
import app.input.InputState
import app.preferences.PreferenceKey
import app.semantics.SemanticsProps
import app.semantics.SemanticsReceiver
import app.text.AnnotatedRange
import app.text.TextEvent
import app.text.TextLink
import app.text.TextSpanStyle

class SelectionActionDispatcher(@JvmField val kind: Int) : (Any?) -> Any? {
    override fun invoke(obj0: Any?): Any? = when (kind) {
        0 -> {
            // The saved list must hold the first page as an Int at index 0 and its offset fraction
            // as a Float at index 1. A shorter list or other element types throw.
            val list = obj0 as List<*>
            val firstPage = list[0] as Int
            val initialOffsetInPage = list[1] as Float
            val pageOffset = SavedValueProvider(list, 0)

            RestoredPagerState(firstPage, initialOffsetInPage, pageOffset)
        }
        1 -> {
            val surface = obj0 as LayerScope
            Unit
        }
        2 -> {
            val surface = obj0 as LayerScope
            Unit
        }
        3 -> {
            val scope = obj0 as ValueHolder
            scope
        }
        4 -> {
            val surface = obj0 as LayerScope
            Unit
        }
        5 -> {
            val question = obj0 as String
            Answer.MultipleAnswer.a(question)
        }
        6 -> {
            val builder = obj0 as SemanticsReceiver
            builder.set(SemanticsProps.primaryMarker, Unit)
        }
        7 -> {
            val observer = obj0 as TextEvent
            Unit
        }
        8 -> {
            val observer = obj0 as TextEvent
            Unit
        }
        9 -> {
            val surface = obj0 as LayerScope
            Unit
        }
        10 -> {
            val surface = obj0 as LayerScope
            Unit
        }
        11 -> {
            val modal = obj0 as InputState
            Unit
        }
        12 -> { // delete the code point before the cursor
            val layout = obj0 as SelectionState
            val text = layout.source.text
            val end = layout.selection.toInt()
            // With the cursor at 0 there is nothing before it, so the -1 makes this case return
            // null. Otherwise the boundary finder is asked for the break before end - 1. If the
            // finder is absent or returns a negative value, offsetByCodePoints steps back one code
            // point instead, so a surrogate pair at chars 3 and 4 with the cursor at 5 gives 3.
            val previousOffset = if (end > 0) {
                val found = TextOffsets.boundaryFinder()?.preceding(text, end - 1) ?: -1
                if (found < 0) Character.offsetByCodePoints(text, end, -1) else found
            } else {
                -1
            }
            if (previousOffset != -1) {
                // The number of chars deleted before the cursor is the cursor minus the found
                // offset, e.g. 5 - 3 = 2.
                DeleteSurroundingText(layout.selection.toInt() - previousOffset, 0)
            } else {
                null
            }
        }
        13 -> { // delete the code point after the cursor
            val layout = obj0 as SelectionState
            val text = layout.source.text
            val nextOffset = TextOffsets.nextOffset(layout.selection.toInt(), text)
            // A -1 from nextOffset means there is no following position, and the case returns null
            // instead of a command. A cursor at 4 with a next offset of 6 deletes 2 chars after
            // it.
            if (nextOffset != -1) {
                DeleteSurroundingText(0, nextOffset - layout.selection.toInt())
            } else {
                null
            }
        }
        14 -> { // delete back to the line start
            val layout = obj0 as SelectionState
            // A null line start makes the whole case null. Otherwise everything from the line
            // start to the cursor is deleted, e.g. a cursor at 12 with the line starting at 8
            // deletes 4 chars before it.
            layout.lineStart()?.let {
                val start = layout.selection.toInt()
                val diff = start - it
                DeleteSurroundingText(diff, 0)
            }
        }
        15 -> { // delete forward to the line end
            val layout = obj0 as SelectionState
            // Mirrors the line-start case: a cursor at 8 with the line ending at 15 deletes 7
            // chars after it.
            layout.lineEnd()?.let {
                val start = layout.selection.toInt()
                val diff = it - start
                DeleteSurroundingText(0, diff)
            }
        }
        16 -> { // delete back to the page start
            val layout = obj0 as SelectionState
            // Same pattern as the line cases, but measured to the page boundary, and null when
            // there is none.
            layout.pageStart()?.let {
                val start = layout.selection.toInt()
                val diff = start - it
                DeleteSurroundingText(diff, 0)
            }
        }
        17 -> { // delete forward to the page end
            val layout = obj0 as SelectionState
            layout.pageEnd()?.let {
                val start = layout.selection.toInt()
                val diff = it - start
                DeleteSurroundingText(0, diff)
            }
        }
        18 -> {
            val list = obj0 as List<*>
            // Index 1 picks the orientation, true for vertical and false for horizontal. Index 0
            // is the float passed along with it.
            val navigationEvent = list[1] as Boolean
            val distance = (if (navigationEvent) Orientation.Vertical else Orientation.Horizontal)
            val nodeId = list[0] as Float
            TextFieldScrollPosition(distance, nodeId)
        }
        19 -> {
            val event = obj0 as AnnotatedRange
            val cursorElement = event.item

            // Only a TextLink with at least one of its four styles set is paired with an extra
            // range. Plain items and links with no styles are passed on with the original range
            // alone.
            val callback = when (cursorElement) {
                is TextLink -> {
                    val linkStyles = cursorElement.styles()
                    if (linkStyles != null && (linkStyles.style != null || linkStyles.focusedStyle != null ||
                                linkStyles.hoveredStyle != null || linkStyles.pressedStyle != null)) {
                        // Add a range carrying the link's base style next to the original one
                        val pointerInput1 = event.item

                        // The base style can still be null when only the focused, hovered or
                        // pressed style is set, so an empty TextSpanStyle stands in. The new range
                        // keeps the original start and end.
                        val pointerInput = (pointerInput1 as TextLink).styles()?.style
                            ?: TextSpanStyle()

                        val newEvent = AnnotatedRange(pointerInput, event.start, event.end)

                        kotlin.collections.x_2.e(event, newEvent)
                    } else {
                        kotlin.collections.x_2.e(event)
                    }
                }
                else -> kotlin.collections.x_2.e(event)
            }

            callback
        }
        20 -> {
            val builder = obj0 as SemanticsReceiver
            builder.set(SemanticsProps.secondaryMarker, Unit)
        }
        21 -> {
            val context = obj0 as Context

            val targets = ArrayList<ResolveInfo>()

            // Specify the intent action and data type to be used
            val intent = Intent()
                .setAction(Intent.ACTION_PROCESS_TEXT)
                .setType("text/plain")

            // Queries activities that handle ACTION_PROCESS_TEXT for plain text.
            val resolveInfoList = context.packageManager.queryIntentActivities(intent, 0)

            // Filter down the target app list to apps that need to be excluded
            val exclusionPredicate =
                Predicate { target: ResolveInfo ->
                    // Activities of this app are always kept
                    if (context.packageName == target.activityInfo.packageName) {
                        return@Predicate false
                    }

                    // We don't support starting an activity that is not exported
                    if (!target.activityInfo.exported) {
                        return@Predicate true
                    }

                    // If app requires permission to start, we check if current context has it
                    if (target.activityInfo.permission != null &&
                        context.checkSelfPermission(target.activityInfo.permission) !=
                        PackageManager.PERMISSION_GRANTED) {
                        return@Predicate true
                    }

                    false
                }

            // Now we actually process the list of apps
            for (activity in resolveInfoList) {
                if (exclusionPredicate.test(activity)) {
                    continue
                }
                targets.add(activity)
            }
            targets
        }
        22 -> {
            val file = obj0 as File
            // canonicalFile resolves "." and ".." segments and symbolic links before the absolute
            // path is wrapped. It can throw IOException.
            FilePath(file.canonicalFile.absolutePath)
        }
        23 -> {
            val event = obj0 as Context

            kotlin.collections.G_2.d
        }
        24 -> {
            val modifiers = obj0 as Long
            Unit
        }
        25 -> {
            val accessibilityActions = obj0 as List<*>
            Unit
        }
        26 -> {
            val details = obj0 as InputAction

            Unit
        }
        27 -> {
            val entry = obj0 as Map.Entry<*, *>
            val value = entry.value
            // Byte arrays are handed, with ", ", to a helper instead of toString, since an array's
            // toString shows no contents. Each line is indented two spaces as name = value, and
            // the key must be a PreferenceKey or the cast throws.
            val valueStr = if (value is ByteArray) kotlin.collections.v_2.G(value, ", ", null, 56) else entry.value.toString()
            "  ${(entry.key as PreferenceKey).name} = $valueStr"
        }
        28 -> { // packed offset to a two-float vector
            val offset = obj0 as PackedOffset
            val packedValue = offset.packedValue
            // Masking clears both sign bits before the comparison with one fixed pattern, so that
            // pattern with either sign maps to the unspecified vector instead of two floats.
            if ((packedValue and 0x7fffffff7fffffffL) == 9205357640488583168L) {
                VectorDefaults.unspecified
            } else {
                // The high 32 bits hold x and the low 32 bits hold y, each as raw float bits, e.g.
                // 0x3F80000040000000 gives (1.0, 2.0).
                val x = Float.fromBits((packedValue shr 32).toInt())
                val y = Float.fromBits((offset.packedValue and 0xFFFFFFFFL).toInt())
                Vector2(x, y)
            }
        }
        else -> { // two-float vector to a packed offset
            val size = obj0 as Vector2
            val width = size.x
            val height = size.y
            // This is the inverse of kind 28. The y bits are masked to 32 so that a negative y's
            // sign extension does not overwrite x in the high word, e.g. (1.0, 2.0) packs back to
            // 0x3F80000040000000.
            PackedOffset(
                (width.toRawBits().toLong() shl 32) or (height.toRawBits().toLong() and 0xFFFFFFFFL)
            )
        }
    }
}
