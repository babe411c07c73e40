/*
 * Runs one of four actions over a shared list each time it is invoked with one argument, and kind
 * chooses which. Kinds 0 and 1, and any kind other than 0 to 2, take a C1.b0_2 receiver and hand
 * every list entry to a placement call on it. Kind 2 takes a string and appends it to the list.
 * The loops read the list size once on entry, and every kind returns Unit.
 */
package app.callback

import java.util.ArrayList

/**
 * Function object working over a shared [list]; [kind] selects whether it places
 * measured items, places plain entries, collects strings, or places entries
 * through the alternative placement call.
 */
class BatchLambda(val kind: Int, val list: ArrayList<Any?>) : Function1<Any?, Any?> {

    override fun invoke(original: Any?): Any? {
        return when (kind) {

            0 -> {
                val b0 = original as C1.b0_2
                val e = list

                val size = e.size
                var i = 0
                while (i < size) {
                    val p = e.get(i) as MeasuredItem
                    // Int.MIN_VALUE marks an item that has not been positioned yet; in that case
                    // t0.a_2.a receives the message.
                    if (p.placedPosition == Int.MIN_VALUE) {
                        t0.a_2.a("position() should be called first")
                    }
                    val b = p.placeables
                    val size2 = b.size
                    var n = 0
                    while (n < size2) {
                        val c = b.get(n) as C1.c0_2
                        // Placeable n owns slots 2n and 2n+1, so placeable 1 reads slots 2 and 3.
                        val i2 = n.times(2)
                        // Offsets are stored as consecutive (x, y) pairs
                        val fv = ((p.placeableOffsets.get(i2).toLong() shl 32) or
                            (p.placeableOffsets.get(i2.plus(1)).toLong() and 0xFFFFFFFFL))
                        // With offsets 3 and -1, the packed value has 3 in the high word and -1 in
                        // the low word; masking the low half keeps its sign bits out of the x
                        // half.
                        val colorLong = b2.j_2.d(fv, p.visualOffset)

                        // Orientation only decides which of two placement calls receives the same
                        // position.
                        if (p.isVertical) {
                            C1.b0_2.u(b0, c, colorLong)
                        } else {
                            C1.b0_2.p(b0, c, colorLong)
                        }
                        n = n.plus(1)
                    }
                    i = i.plus(1)
                }
                Unit
            }

            1 -> {
                val b0 = original as C1.b0_2
                val e = list
                val size = e.size
                var i = 0
                while (i < size) {
                    C1.b0_2.k(b0, e.get(i) as C1.c0_2, 0, 0)
                    i = i.plus(1)
                }
                Unit
            }

            2 -> {
                val s = original as String
                list.add(s)
                Unit
            }

            else -> {
                val b0 = original as C1.b0_2
                val e = list
                val size = e.size
                var i = 0
                while (i < size) {
                    C1.b0_2.h(b0, e.get(i) as C1.c0_2, 0, 0)
                    i = i.plus(1)
                }
                Unit
            }
        }
    }
}
