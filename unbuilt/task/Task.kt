/*
 * Holds a named task; subclasses supply the delay before its next run.
 */
package task

abstract class Task(val name: String, val repeats: Boolean, ) {
    var owner: TaskOwner? = null
    /**
     * Starts at -1 until a run time is assigned.
     */
    var lastRunTime = -1L
    abstract fun nextDelayMillis(): Long

    override fun toString(): String {
        return name
    }
}
