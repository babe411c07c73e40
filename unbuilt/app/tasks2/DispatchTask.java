/*
 * Runnable that carries one target object and one int argument, and on run applies the argument to
 * the target in the way kind selects. The branches cover an int consumer, recorder state changes,
 * audio stream resizing, feeding an audio encoder, an event sink, a table row post, a request
 * queue on a connection, a receiver, and notifying waiters. The target must have the type that the
 * chosen branch casts it to, or run throws ClassCastException.
 */
package app.tasks2;

import node.RequestQueue;

import connection.Connection;

import app.tasks.Callback;
import app.tasks.Receiver;

import format.Strings;

import recording.Recorder;
import recording.RecorderJob;
import recording.RecordingSession;

import android.os.Looper;

import audio.AudioEncoder;
import audio.AudioPipe;
import audio.Task;

import logging.Logger;

import stream.BufferedAudioStream;

import dispatch.Constants;
import dispatch.Dispatcher;

import io.flutter.plugin.common.EventChannel;
import io.maido.intercom.IntercomFlutterPlugin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.concurrent.Future;
import java.util.function.IntConsumer;

import table.Table;
import table.Row;
import table.Request;

import sink.Sink;

import transform.Transform;

import sync.States;
import sync.Waiter;

import checks.Assertions;

public final class DispatchTask implements Runnable {
    public final int kind;
    public final Object target;
    public final int argument;

    public DispatchTask(Object target, int argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Always builds a kind-5 task whatever the flag is, so run takes the table branch.
     */
    public DispatchTask(Table target, int argument, boolean flag) {
        this.kind = 5;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        boolean fallback = false;
        // kind selects the type of target and the action run on it
        switch (this.kind) {
            case 0 -> {
                ((IntConsumer) this.target).accept(this.argument);
            }
            case 1 -> {
                Recorder recorder = (Recorder) this.target;
                // The old state is kept before the write so that stop or cancel work happens only
                // on a real change; a repeated state is only logged.
                int previousState = recorder.state;
                int newState = this.argument;
                recorder.state = newState;
                if (previousState != newState) {
                    Logger.log(3, "Recorder");
                    if (newState == 3) {
                        // With an encoder thread running, the stop is requested and an open
                        // session is stopped with code 4. Otherwise any pending job is cancelled
                        // without interrupting and cleared before finish(false) is called.
                        if (recorder.encoderThread != null) {
                            recorder.stopRequested = true;
                            RecordingSession session = recorder.session;
                            if (session != null && !session.closed) {
                                recorder.stop(session, 4, null);
                            }
                        } else {
                            RecorderJob job = recorder.job;
                            if (job != null) {
                                if (!job.stopped) {
                                    job.stopped = true;
                                    Future future = job.future;
                                    if (future != null) {
                                        future.cancel(false);
                                        job.future = null;
                                    }
                                }
                                recorder.job = null;
                            }
                            recorder.finish(false);
                        }
                    } else if (newState == 2) {
                        // Moving to state 2 cancels a pending start. The encoder is released only
                        // if that cancel succeeded, which means the start had not yet completed.
                        Future future = recorder.startFuture;
                        if (future != null && future.cancel(false)) {
                            AudioEncoder encoder = recorder.encoder;
                            if (encoder != null) {
                                Recorder.releaseEncoder(encoder);
                            }
                        }
                    }
                } else {
                    Logger.log(3, "Recorder");
                }
            }
            case 2 -> {
                BufferedAudioStream stream = (BufferedAudioStream) this.target;
                int size = stream.size;
                int newSize = this.argument;
                // The comparison uses the raw argument, but the stored size is rounded down to
                // whole frames: an argument of 1003 with frameSize 4 gives 1003 / 4 = 250, and 250
                // times 4 = 1000.
                if (size != newSize) {
                    int frameSize = stream.frameSize;
                    stream.size = newSize / frameSize * frameSize;
                    Logger.log(3, "BufferedAudioStream");
                }
            }
            case 3 -> {
                AudioPipe pipe = (AudioPipe) this.target;
                boolean paused = pipe.paused;
                AudioEncoder encoder = pipe.encoder;
                // While paused, the value is dropped and only logged. Otherwise encoder states 0,
                // 7 and 8 ignore it, states 1 to 6 queue it and drain the encoder, and any other
                // state throws.
                if (paused) {
                    Logger.log(5, encoder.tag);
                } else {
                    switch (States.classify(encoder.state)) {
                        case 0, 7, 8 -> {
                        }
                        case 1, 2, 3, 4, 5, 6 -> {
                            encoder.queue.offer(this.argument);
                            encoder.drain();
                        }
                        default ->
                                throw new IllegalStateException("Unknown state: ".concat(Strings.name(encoder.state)));
                    }
                }
            }
            case 4 -> {
                IntercomFlutterPlugin.b((EventChannel.EventSink) this.target, this.argument);
            }
            case 5 -> {
                Table table = (Table) this.target;
                int source = ((Row) (table.rows[this.argument].row)).value;
                Sink sink = table.sink;
                Transform factory = new Transform(28);
                sink.post(sink.token(), 1033, factory);

            }
            case 6 -> {
                Connection connection = (Connection) this.target;
                connection.getClass();
                String tag = Constants.TAG;
                int targetIdx = this.argument;
                RequestQueue queue = connection.session.engine.requestQueue;
                Request request = new Request(targetIdx, 2);
                queue.getClass();
                // Must run on the looper of the queue's dispatcher handler, since fallback is
                // false here. The pending count is raised before the request task is posted, and
                // the index is completed afterwards.
                Assertions.checkState(Looper.myLooper() == ((Dispatcher) queue.handler).handler.getLooper() ? true : fallback);
                queue.pending++;
                queue.post(new Task(5, queue, request));
                Integer result = (Integer) queue.result;
                queue.complete(targetIdx);
            }
            case 7 -> {
                ((Receiver) this.target).accept(this.argument);
            }
            default -> {
                // Any kind outside 0 to 7 treats the target as a set of waiters, which are visited
                // in insertion order.
                LinkedHashSet<Waiter> waiters = (LinkedHashSet) this.target;
                for (Waiter waiter : waiters) {
                    int argument = this.argument;
                    if (argument == 5) {
                        Object lock = waiter.lock;
                        // For argument 5, each active waiter that has callbacks is reset and its
                        // callbacks run in list order while its lock is held. Other arguments
                        // leave the waiters unchanged.
                        synchronized (lock) {
                            if (waiter.isActive() && waiter.callbacks != null) {
                                Waiter.reset();
                                ArrayList<Callback> cbs = (ArrayList<Callback>) waiter.callbacks;
                                Iterator<Callback> iterator = cbs.iterator();
                                while (iterator.hasNext()) {
                                    ((Callback)iterator.next()).run();
                                }
                            }
                        }
                    } else {
                        waiter.getClass();
                    }
                }
            }
        }
    }
}
