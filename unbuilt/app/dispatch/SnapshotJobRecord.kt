/*
 * Holds a snapshot, an optional state and a job together as one value.
 */
package app.dispatch

class SnapshotJobRecord(
    val snapshot: A4.L0_2,
    val state: A4.p1_2?,
    val job: ib.d0
)
