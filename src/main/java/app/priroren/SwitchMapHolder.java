/*
 * Lookup table read by DeviceSessionStateEmitter. Slots 1 and 2 hold 1 and 2; every other slot
 * stays 0, which that emitter treats as "stopped".
 */
package app.priroren;

import status.RunState;

// Maps RunState ordinals to the branch indices used by DeviceSessionStateEmitter
public abstract class SwitchMapHolder {
    public static final int[] runStateIndices;

    static {
        int[] indices = new int[RunState.values().length];
        // A missing enum constant is swallowed here, leaving that slot at 0.
        try {
            indices[RunState.RUNNING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            indices[RunState.PAUSED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        runStateIndices = indices;
    }
}
