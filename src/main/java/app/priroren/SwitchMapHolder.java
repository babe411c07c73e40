/*
 * Lookup table read by RecorderStateEmitter. Slots 1 and 2 hold 1 and 2; every other slot stays 0,
 * which that emitter treats as "stopped".
 */
package app.priroren;

import status.RunState;

// Maps RunState ordinals to the branch indices used by RecorderStateEmitter
public abstract class SwitchMapHolder {
    public static final int[] runStateIndices;

    static {
        int[] indices = new int[RunState.values().length];
        // A missing enum constant is swallowed here, leaving that slot at 0.
        try {
            RunState stopped = RunState.STOPPED;
            indices[1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            RunState stopped = RunState.STOPPED;
            indices[2] = 2;
        } catch (NoSuchFieldError e) {}
        runStateIndices = indices;
    }
}
