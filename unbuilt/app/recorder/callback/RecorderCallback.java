/*
 * Recorder hook contract: initialize receives context, store and state holder; onStateChanged
 * receives later state updates.
 */
package app.recorder.callback;

import state.StateHolder;
import storage.Store;

import android.content.Context;

public interface RecorderCallback
{
    void initialize(Context context, Store store, StateHolder state);

    void onStateChanged(StateHolder state);
}
