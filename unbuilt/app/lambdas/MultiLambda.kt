/*
 * Packs many unrelated two-argument functions into one class and picks the body by caseId on every
 * call. Most branches take a SaverScope and a state object and return its saveable form: range,
 * drawer, time, text field, registry, navigation, list, grid and saved-item state. Other branches
 * forward to an IntrinsicMeasurable's size queries, act as accumulator-and-element steps over
 * CoroutineContext elements, or turn a size and a LayoutDirection into an offset. Every branch
 * casts p1 and p2 to the types it expects, so passing the wrong kinds for a caseId throws. The
 * only state is the fixed caseId.
 */
package app.lambdas

import android.os.Bundle
import android.os.Parcelable
import annotated.Savers
import annotated.TextRange
import bundles.BundleFactory
import concurrency.ThreadBoundElement
import grid.GridItemScope
import grid.GridState
import grid.ItemSpan
import input.TextFieldValue
import io.intercom.android.sdk.m5.utils.TextFieldSaver
import items.SavedItemsHolder
import kotlin.coroutines.CoroutineContext
import layout.IntrinsicMeasurable
import lists.ListState
import navigation.BackStackEntry
import navigation.BackStackEntryState
import navigation.NavigationController
import navigation.Navigator
import runtime.StateValue
import saveable.RegistryHolder
import saveable.SaveableStateHolder
import saveable.SaverScope
import savedstate.BundleWriter
import textinput.TextInputState
import threading.ThreadState
import unit.LayoutDirection
import values.ValueHolder

/**
 * caseId fixes the branch for the instance's lifetime; 0 to 28 pick a listed branch and any other
 * value falls to the saved-items branch at the end.
 */
class MultiLambda(@JvmField val caseId: Int) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return when (caseId) {
            // Saves range state by passing x_2.j the current value, the holder's value, the
            // range's d and e members and the step count.
            0 -> {
                val cursor = p1 as SaverScope
                val entry = p2 as RangeState
                val range = entry.range
                kotlin.collections.x_2.j(
                    entry.currentValue(),
                    (entry.holderState.getValue() as ValueHolder).value,
                    range.d,
                    range.e,
                    entry.stepCount(),
                )
            }
            // Cases 1 to 4 and 6 to 9 pass p2 as the Int argument of the matching intrinsic query;
            // cases 6 to 9 cover the same four queries in the opposite order.
            1 -> (p1 as IntrinsicMeasurable).minIntrinsicWidth(p2 as Int)
            2 -> (p1 as IntrinsicMeasurable).maxIntrinsicWidth(p2 as Int)
            3 -> (p1 as IntrinsicMeasurable).minIntrinsicHeight(p2 as Int)
            4 -> (p1 as IntrinsicMeasurable).maxIntrinsicHeight(p2 as Int)
            // Only the drawer's current value is saved, read through its swipe state's value
            // state; it is cast to DrawerValue, so any other stored type throws.
            5 -> {
                val cursor2 = p1 as SaverScope
                val state = p2 as DrawerState
                val ref1 = state.swipeState.valueState as StateValue
                val cursor3 = ref1.getValue() as DrawerValue
                cursor3
            }
            6 -> (p1 as IntrinsicMeasurable).maxIntrinsicHeight(p2 as Int)
            7 -> (p1 as IntrinsicMeasurable).maxIntrinsicWidth(p2 as Int)
            8 -> (p1 as IntrinsicMeasurable).minIntrinsicWidth(p2 as Int)
            9 -> (p1 as IntrinsicMeasurable).minIntrinsicHeight(p2 as Int)
            // Hour and minute are read from their state holders at save time and saved alongside
            // the format.
            10 -> {
                val cursor4 = p1 as SaverScope
                val state = p2 as TimeState
                val ref2 = state.hourState
                val ref3 = state.minuteState
                kotlin.collections.x_2.j(
                    ref2.value(),
                    ref3.value(),
                    state.format,
                )
            }
            // Saves the annotated text and the selection separately, each through its own saver in
            // the same scope; the selection is first wrapped as a TextRange.
            11 -> {
                val cursor5 = p1 as SaverScope
                val state = p2 as TextFieldValue
                kotlin.collections.x_2.e(
                    Savers.save(
                        state.annotatedString,
                        Savers.annotatedStringSaver,
                        cursor5,
                    ),
                    Savers.save(
                        TextRange(state.selection),
                        Savers.rangeSaver,
                        cursor5,
                    )
                )
            }
            // Returns the Boolean accumulator untouched, whatever the element.
            12 -> {
                val isNotEmpty = p1 as Boolean
                val element = p2 as CoroutineContext.Element
                isNotEmpty
            }
            // Cases 13 and 14 both add the element to the context; plus replaces any existing
            // element that has the same key.
            13 -> (p1 as CoroutineContext).plus(p2 as CoroutineContext.Element)
            14 -> (p1 as CoroutineContext).plus(p2 as CoroutineContext.Element)
            // Refreshes savedStates from every live registry and returns it, or null when it ends
            // up empty.
            15 -> {
                val cursor6 = p1 as SaverScope
                val holder = p2 as SaveableStateHolder
                val registries = holder.registries
                val keys = registries.keys
                val values = registries.values
                val metadata = registries.metadata
                // Index of the last metadata word to scan; with fewer than two words it is
                // negative and no slot is visited.
                val iValue = metadata.size - 2
                val resultMap = holder.savedStates
                // Walks the occupied slots of the registry map; a control byte below 0x80 marks a full slot.
                if (iValue >= 0) {
                    var j = 0
                    while (true) {
                        var word = metadata[j]
                        // Skips a whole word when every byte has its top bit set and its lowest
                        // bit clear, which means none of its eight slots is full.
                        if ((word.inv() shl 7 and word and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                            // This is 8 for every word before the last; on the last word j equals
                            // iValue, the inverted zero has its sign bit set and the step becomes
                            // 7, so that word's top byte is never read.
                            val step = 8 - ((j - iValue).inv() ushr 31)
                            for (k6 in 0..<step) {
                                if ((word and 255L) < 128L) {
                                    // Each word covers eight slots, so byte k6 of word j maps to
                                    // entry j*8+k6 of keys and values; j=2 and k6=3 give 19.
                                    val index = (j shl 3) + k6
                                    val key = keys[index]
                                    val map = (values[index] as RegistryHolder).saveAll()
                                    // An empty save removes the key, so a registry with nothing
                                    // left drops its earlier entry instead of keeping stale data.
                                    if (map.isEmpty()) {
                                        resultMap.remove(key)
                                    } else {
                                        resultMap.put(key, map)
                                    }
                                }
                                // Brings the next slot's control byte into the low eight bits
                                // tested above.
                                word = word shr 8
                            }
                            // Only the last word yields a step under 8, so the scan ends after
                            // that word.
                            if (step != 8) break
                        }
                        if (j == iValue) break
                        j += 1
                    }
                }
                if (resultMap.isEmpty()) null else resultMap
            }
            // Saves the key unchanged.
            16 -> {
                val cursor7 = p1 as SaverScope
                val key3 = p2
                key3
            }
            // Counts elements: each call adds one, so folding over three elements from 0 yields 3.
            17 -> {
                var i = p1 as Int
                val element2 = p2 as CoroutineContext.Element
                val i2 = i + 1
                i2
            }
            // Only ThreadBoundElement entries change the accumulator. The value 0 becomes the
            // element itself and an Int n becomes n+1. A non-Int value, such as an element stored
            // earlier, counts as 1 and becomes 2.
            18 -> {
                val element = p2 as CoroutineContext.Element
                var result = p1
                if (element is ThreadBoundElement) {
                    val count = p1 as? Int
                    val r = count ?: 1
                    result = if (r == 0) {
                        element
                    } else {
                        r + 1
                    }
                }
                result
            }
            // Keeps the first ThreadBoundElement seen; once one is found, later elements leave it
            // unchanged.
            19 -> {
                var found = p1 as ThreadBoundElement?
                val element = p2 as CoroutineContext.Element
                if (found == null) found = element as? ThreadBoundElement
                found
            }
            // Returns the ThreadState as it is.
            20 -> {
                val v0 = p1 as ThreadState
                val element = p2 as CoroutineContext.Element
                v0
            }
            21 -> TextFieldSaver.b(p1 as SaverScope, p2 as TextFieldValue)
            // Saves only the text holder's current value.
            22 -> {
                val p = p1 as SaverScope
                val inputState = p2 as TextInputState
                inputState.textHolder.value()
            }
            // The bias -1 is negated unless the direction is Ltr, so (1+bias)*x/2 is 0 for Ltr and
            // x for any other direction; x=7 gives 0 or 7.
            23 -> {
                val x = p1 as Int
                val layoutDirection = p2 as LayoutDirection
                Math.round((1 + (if (layoutDirection != LayoutDirection.Ltr) -1.0f * -1 else -1.0f)) * (x / 2.0f))
            }
            // With bias 0 the direction has no effect and the result is x/2 rounded half up; x=7
            // gives round(3.5)=4.
            24 -> {
                val x = p1 as Int
                val layoutDirection2 = p2 as LayoutDirection
                Math.round((1 + (if (layoutDirection2 != LayoutDirection.Ltr) 0.0f * -1 else 0.0f)) * ((x + 0) / 2.0f))
            }
            // Saves the navigation controller into a Bundle that is built lazily; each section
            // adds its keys only when it has content.
            25 -> {
                val f = p1 as SaverScope
                val navigatorState = p2 as NavigationController
                val navigator = navigatorState.impl
                val arrayList = ArrayList<String>()
                kotlin.collections.N_2.c()
                val bundle = BundleFactory.bundleOf(*arrayOf<Pair<String, Any?>>())
                for (entry in kotlin.collections.N_2.m(navigator.navigatorProvider.navigators).entries) {
                    val k = entry.key as String
                    entry.value as Navigator
                }
                // Stays null until a non-empty section needs it, so a controller with nothing to
                // save yields null.
                var bundle2: Bundle?
                if (arrayList.isNotEmpty()) {
                    kotlin.collections.N_2.c()
                    bundle2 = BundleFactory.bundleOf(*arrayOf<Pair<String, Any?>>())
                    BundleWriter.putStringList(arrayList, "android-support-nav:controller:navigatorState:names", bundle)
                    BundleWriter.putBundle(bundle, "android-support-nav:controller:navigatorState", bundle2)
                } else {
                    bundle2 = null
                }
                val backQueue = navigator.backQueue
                if (!backQueue.isEmpty()) {
                    if (bundle2 == null) {
                        kotlin.collections.N_2.c()
                        bundle2 = BundleFactory.bundleOf(*arrayOf<Pair<String, Any?>>())
                    }
                    val arrayList2 = ArrayList<Parcelable>()
                    // Back-queue entries become parcelables in queue order.
                    for (backStackEntry in backQueue as Iterable<BackStackEntry>) {
                        arrayList2.add(BackStackEntryState(backStackEntry).toParcelable())
                    }
                    bundle2.putParcelableArrayList("android-support-nav:controller:backStack", arrayList2)
                }
                val backStackMap = navigator.backStackMap
                if (!backStackMap.isEmpty()) {
                    if (bundle2 == null) {
                        kotlin.collections.N_2.c()
                        bundle2 = BundleFactory.bundleOf(*arrayOf<Pair<String, Any?>>())
                    }
                    // The map is split into parallel arrays: destination ids go into an IntArray
                    // and string ids into a list at the same positions. A null id becomes "" to
                    // keep the two aligned, so {5 to "a", 7 to null} gives [5, 7] and ["a", ""].
                    val iArray = IntArray(backStackMap.size)
                    val arrayList3 = ArrayList<String>()
                    var i = 0
                    for (entry in backStackMap.entries) {
                        val intValue = (entry.key as Number).toInt()
                        var element = entry.value as String?
                        val next = i + 1
                        iArray[i] = intValue
                        if (element == null) {
                            element = ""
                        }
                        arrayList3.add(element)
                        i = next
                    }
                    bundle2.putIntArray("android-support-nav:controller:backStackDestIds", iArray)
                    BundleWriter.putStringList(arrayList3, "android-support-nav:controller:backStackIds", bundle2)
                }
                val backStackStates = navigator.backStackStates
                if (!backStackStates.isEmpty()) {
                    if (bundle2 == null) {
                        kotlin.collections.N_2.c()
                        bundle2 = BundleFactory.bundleOf(*arrayOf<Pair<String, Any?>>())
                    }
                    val arrayList4 = ArrayList<String>()
                    // Each saved stack gets its own key, made of the base key plus the state key;
                    // the list of state keys written after the loop names them all.
                    for (entry2 in backStackStates.entries) {
                        val key = entry2.key as String
                        val entryValue = entry2.value as Iterable<BackStackEntryState>
                        arrayList4.add(key)
                        val arrayList5 = ArrayList<Parcelable>()
                        for (destinationState in entryValue) {
                            arrayList5.add(destinationState.toParcelable())
                        }
                        bundle2.putParcelableArrayList("android-support-nav:controller:backStackStates:" + key, arrayList5)
                    }
                    BundleWriter.putStringList(arrayList4, "android-support-nav:controller:backStackStates", bundle2)
                }
                // The flag is written only when it is set.
                if (navigatorState.deepLinkHandled) {
                    if (bundle2 == null) {
                        kotlin.collections.N_2.c()
                        bundle2 = BundleFactory.bundleOf(*arrayOf<Pair<String, Any?>>())
                    }
                    val z = navigatorState.deepLinkHandled
                    bundle2.putBoolean("android-support-nav:controller:deepLinkHandled", z)
                }
                bundle2
            }
            // Saves the list position's index and offset as Ints.
            26 -> {
                val scope = p1 as SaverScope
                val listState = p2 as ListState
                kotlin.collections.x_2.j(
                    listState.position.indexState.intValue(),
                    listState.position.offsetState.intValue(),
                )
            }
            // Gives every grid item a span of 1, whatever its index.
            27 -> {
                val itemScope = p1 as GridItemScope
                p2 as Int
                ItemSpan(1)
            }
            // Same as the list case, read from the grid's position.
            28 -> {
                val density = p1 as SaverScope
                val gridState = p2 as GridState
                kotlin.collections.x_2.j(
                    gridState.position.indexState.intValue(),
                    gridState.position.offsetState.intValue(),
                )
            }
            else -> {
                // Default branch: saves all held items and returns null rather than an empty map.
                val cursor = p1 as SaverScope
                val map2 = (p2 as SavedItemsHolder).saveAll()
                if (map2.isEmpty()) null else map2
            }
        }
    }
}
