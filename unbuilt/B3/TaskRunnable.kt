/*
 * Runs one of about thirty small jobs, chosen by the integer kind, after casting the two untyped
 * slots, target and argument, to whatever types that job expects. A kind paired with objects of
 * the wrong types fails only inside run(), with a ClassCastException. Kinds 8 through 11 (image
 * capture) check the session on the calling thread, then build a new TaskRunnable of kind 13, 14
 * or 15 and post it to the callbacks' executor, so one instance schedules another. Kinds 17
 * through 20 act on a camera controller reached through a DelegateHolder. Every kind above 28 or
 * below 0 falls into the final else branch.
 */
package B3

import C.BackgroundWorker
import C.CaptureError
import C.ErrorResult
import C.ImageProxy
import C.ReleasableResource
import C.ResultConsumer
import C.ResultItem
import C.SavedImage
import C.ShutdownExecutor
import C8.PreloadTask
import G6.ImageCodecLogger
import H.CaptureCallbacks
import H.CaptureSession
import H.CaptureTask
import H.ImageCaptureHolder
import H.SessionRegistry
import H3.VideoSink
import H6.MethodCall
import I.FutureResultHandler
import I.LifecycleOwnerHolder
import I.LifecycleTracker
import I.LiveDataHolder
import I.ResultCallback
import I.StateObserver
import I.StateValue
import I.ValueConsumer
import K6.EncoderRegistry
import L6.ImageEncoder
import N0.WifiLockManager
import R2.ExifReader
import T6.Priority
import W6.PriorityRequest
import W6.RequestManager
import android.content.Context
import android.graphics.Bitmap
import com.google.android.gms.internal.measurement.L1_2
import d6.DelegateHolder
import d6.LiveDataRef
import e3.VideoConfig
import e3.VideoSize
import f3.Coroutines
import g2.TaskCompleter
import h3.CameraLog
import h3.ItemConsumer
import app.core3.StateEvents
import app.core3.ThreadChecks
import io.flutter.plugin.common.MethodChannel
import J3.EventData
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.Serializable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import l3.CameraAction
import l3.CameraCallbackHolder
import l3.CameraEvent
import l3.CameraHolder
import l3.VideoSizeEvent
import m3.MessageTask

/**
 * A kind code plus two operands. Callers must pair each code with operands of the types that run()
 * casts them to.
 */
public class TaskRunnable : Runnable {
    /**
     * Second operand; its type and whether it may be null depend on kind.
     */
    @JvmField
    public val argument: Any?
    @JvmField
    public val kind: Int
    /**
     * First operand, usually the object being acted on; its type depends on kind.
     */
    @JvmField
    public val target: Any?

    public constructor(taskRunnable: Int, recycler: Any?, callbacks: Any?) {
        // The first parameter is the kind, whatever its name says. Nothing is validated here, so a
        // bad code shows up only when run() executes.
        this.kind = taskRunnable
        this.target = recycler
        this.argument = callbacks
    }

    // The action is accepted but not stored.
    public constructor(holder: DelegateHolder?, config: VideoConfig?, action: CameraAction?) {
        // Fixed to kind 19, so run() later stores the config as the controller's properties and
        // notifies its dispatcher.
        this.kind = 19
        this.target = holder
        this.argument = config
    }

    override fun run() {
        when (this.kind) {
            0 -> (this.target as ItemConsumer).accept(this.argument)
            1 -> (this.target as EventHandler).handleEvent(this.argument as EventData?)
            2 -> {
                val handle = this.target as L1_2
                (this.argument as ValueConsumer).consume(handle)
            }
            // Teardown of a background worker. The four queues and the active count are cleared
            // together under the queue lock, so no concurrent reader sees a half-cleared queue.
            // Then the scheduler is flushed, and the completer is finished last, after the thread
            // work is done.
            3 -> {
                val tVar = this.target as BackgroundWorker
                val taskCompleter = this.argument as TaskCompleter
                val requestState = tVar.state
                val queue = requestState.queue
                synchronized(queue.lock) {
                    queue.queued.clear()
                    queue.running.clear()
                    queue.cancelled.clear()
                    queue.completed.clear()
                    queue.activeCount = 0
                }
                requestState.scheduler.flush()
                val handlerThread = tVar.thread
                // With no handler thread, the executor is left untouched and only the queues and
                // scheduler are reset.
                if (handlerThread != null) {
                    val executor = tVar.executor
                    if (executor is ShutdownExecutor) {
                        synchronized(executor.lock) {
                            // The shutdown check and the shutdown call run under the executor's
                            // own lock, so the check and the call are not interleaved with other
                            // users of that lock.
                            if (!executor.service.isShutdown) {
                                executor.service.shutdown()
                            }
                        }
                    }
                    // The thread quits only after its executor has been told to shut down.
                    handlerThread.quit()
                }
                taskCompleter.complete(null)
            }
            // The target is always released. The argument is optional and released only when
            // present.
            4 -> {
                (this.target as ReleasableResource).release()
                val releasableResource = this.argument as ReleasableResource?
                if (releasableResource != null) {
                    releasableResource.release()
                }
            }
            5 -> {
                val iVar = this.target as ErrorResult
                (this.argument as ValueConsumer).consume(iVar)
            }
            6 -> (this.target as ResultConsumer).accept(this.argument as ResultItem?)
            7 -> {
                val preloadTask = this.target as PreloadTask
                // Any failure while building or dispatching the high-priority request is
                // swallowed. That lets the latch below still count down, so a thread waiting on it
                // is not left blocked.
                try {
                    val request = preloadTask.builder.request as PriorityRequest
                    val priorityRequest = request.withPriority(Priority.HIGHEST)
                    RequestManager.instance().dispatcher.add(priorityRequest, 1)
                } catch (e2: Exception) {
                }
                val countDownLatch = this.argument as CountDownLatch
                countDownLatch.countDown()
            }
            // Delivers the captured in-memory image. If the session is already closed, the image
            // is closed here so it is not leaked. Otherwise the capture future must already be
            // done, which enforces the callback order named in the message. Then prepareFinal()
            // runs before the image goes to the callbacks' executor.
            8 -> {
                val imageCaptureHolder = this.target as ImageCaptureHolder
                val session = imageCaptureHolder.session
                ThreadChecks.check()
                if (session.isClosed) {
                    (this.argument as ImageProxy).close()
                } else {
                    val future = session.resultHolder.future
                    Coroutines.checkState(
                        "onImageCaptured() must be called before onFinalResult()",
                        future.isDone()
                    )
                    session.prepareFinal()
                    val captureCallbacks = session.callbacks
                    val imageProxy = this.argument as ImageProxy?
                    captureCallbacks.executor.execute(CaptureTask(captureCallbacks, imageProxy))
                }
            }
            // Saved-image result: on a closed session the result is dropped silently. Otherwise
            // the same ordering check runs, and the result is passed on as a kind 14 task.
            9 -> {
                val imageCaptureHolder2 = this.target as ImageCaptureHolder
                val session2 = imageCaptureHolder2.session
                ThreadChecks.check()
                if (!session2.isClosed) {
                    val future2 = session2.resultHolder.future
                    Coroutines.checkState(
                        "onImageCaptured() must be called before onFinalResult()",
                        future2.isDone()
                    )
                    session2.prepareFinal()
                    val captureCallbacks2 = session2.callbacks
                    captureCallbacks2.executor.execute(
                        TaskRunnable(
                            14,
                            captureCallbacks2,
                            this.argument as SavedImage?
                        )
                    )
                }
            }
            // Postview bitmap: there is no future check or prepareFinal() here, so this may be
            // delivered before the main capture result. It is forwarded as kind 13.
            10 -> {
                val imageCaptureHolder3 = this.target as ImageCaptureHolder
                val session3 = imageCaptureHolder3.session
                ThreadChecks.check()
                if (!session3.isClosed) {
                    val captureCallbacks3 = session3.callbacks
                    captureCallbacks3.executor.execute(
                        TaskRunnable(
                            13,
                            captureCallbacks3,
                            this.argument as Bitmap?
                        )
                    )
                }
            }
            // Error path: the same ordering check and prepareFinal() as the success paths, then
            // the error is forwarded as kind 15.
            11 -> {
                val imageCaptureHolder4 = this.target as ImageCaptureHolder
                val session4 = imageCaptureHolder4.session
                ThreadChecks.check()
                if (!session4.isClosed) {
                    val future3 = session4.resultHolder.future
                    Coroutines.checkState(
                        "onImageCaptured() must be called before onFinalResult()",
                        future3.isDone()
                    )
                    session4.prepareFinal()
                    val captureError = this.argument as CaptureError?
                    ThreadChecks.check()
                    val captureCallbacks4 = session4.callbacks
                    captureCallbacks4.executor.execute(
                        TaskRunnable(
                            15,
                            captureCallbacks4,
                            captureError
                        )
                    )
                }
            }
            12 -> {
                val sessionRegistry = this.target as SessionRegistry
                val captureSession = this.argument as CaptureSession?
                sessionRegistry.sessions.remove(captureSession)
            }
            // Unlike kinds 14 and 15, a missing save callback is tolerated here and the bitmap is
            // dropped.
            13 -> {
                val captureCallbacks4 = this.target as CaptureCallbacks
                val imageSaveCallback = captureCallbacks4.imageSaveCallback
                imageSaveCallback?.onPostviewBitmapAvailable(this.argument as Bitmap?)
            }
            14 -> {
                val captureCallbacks5 = this.target as CaptureCallbacks
                // With no save callback set, this throws a NullPointerException on the executor
                // thread.
                val bVar = captureCallbacks5.imageSaveCallback!!
                bVar.onImageSaved(this.argument as SavedImage)
            }
            15 -> {
                val captureCallbacks6 = this.target as CaptureCallbacks
                val imageSaveCallback2 = captureCallbacks6.imageSaveCallback
                // A missing callback raises IllegalStateException rather than dropping the error.
                if (imageSaveCallback2 == null) {
                    throw IllegalStateException("One and only one callback is allowed.")
                }
                imageSaveCallback2.onError(this.argument as CaptureError?)
            }
            16 -> {
                val multiplePlayer = this.target as WifiLockManager
                val videoSize = this.argument as VideoSize?
                (multiplePlayer.sink as VideoSink).listener.onVideoSizeChanged(videoSize)
            }
            17 -> {
                val t2 = this.target as DelegateHolder
                val str = CameraLog.TAG
                val controller = (t2.holder as CameraHolder).controller
                val cameraEvent = this.argument as CameraEvent?
                StateEvents.applyEvent(controller.state, cameraEvent)
            }
            // The size is stored on the controller before the event with message code 25 is
            // posted, so a handler reading the controller sees the new size.
            18 -> {
                val t3 = this.target as DelegateHolder
                val str2 = CameraLog.TAG
                val controller2 = (t3.holder as CameraHolder).controller
                val videoSize2 = this.argument as VideoSize?
                controller2.videoSize = videoSize2
                val videoSizeEvent = VideoSizeEvent(videoSize2)
                controller2.handler.sendMessage(25, videoSizeEvent)
            }
            19 -> {
                val t4 = this.target as DelegateHolder
                val str3 = CameraLog.TAG
                val controller3 = (t4.holder as CameraHolder).controller
                val r6 = this.argument as VideoConfig?
                controller3.properties = r6
                val dispatcher = controller3.dispatcher
                dispatcher.notify(
                    dispatcher.obtainHandle(),
                    1017,
                    MessageTask(20)
                )
            }
            20 -> {
                val t5 = this.target as DelegateHolder
                val bVar7 = this.argument as CameraCallbackHolder
                // Only acquires and releases the holder's monitor.
                synchronized(bVar7) {
                }
                // The dispatcher handle is looked up from the tracker's current source, and the
                // notification with code 1020 carries that handle and the callback holder.
                val str4 = CameraLog.TAG
                val controller4 = (t5.holder as CameraHolder).controller
                val dispatcher2 = controller4.dispatcher
                val handle2 = dispatcher2.handleFor(dispatcher2.tracker.current as SourceId?)
                dispatcher2.notify(handle2, 1020, com.google.gson.internal.c_2(handle2, bVar7, 27))
                // Cleared only after the notification has been queued.
                controller4.properties = null
            }
            21 -> {
                val methodCall = this.target as MethodCall
                val context = this.argument as Context?
                val list = methodCall.methodCall.arguments as List<Any>
                val bArr = list[0] as ByteArray
                val i3 = list[1] as Int
                val i4 = list[2] as Int
                val i5 = list[3] as Int
                val i6 = list[4] as Int
                val z2 = list[5] as Boolean
                val i7 = list[6] as Int
                val z3 = list[7] as Boolean
                val i8 = list[8] as Int
                // Orientation stays 0 when index 5 is false or when reading EXIF fails for any
                // reason.
                var i9 = 0
                if (z2) {
                    try {
                        val byteArrayInputStream = ByteArrayInputStream(bArr)
                        val exifReader = ExifReader(byteArrayInputStream)
                        i9 = exifReader.readOrientation()
                    } catch (e2: Exception) {
                    }
                }
                // Width and height swap for images rotated by a quarter turn.
                val i11 = if (i9 == 90 || i9 == 270) i4 else i3
                val i12 = if (i9 == 90 || i9 == 270) i3 else i4
                // Index 6 selects the encoder. If no encoder is registered for it, the caller gets
                // a null reply and nothing is encoded.
                val imageEncoder = EncoderRegistry.encoders[i7]
                val obj = imageEncoder as ImageEncoder?
                if (obj == null) {
                    methodCall.reply(null)
                } else {
                    val byteArrayOutputStream = ByteArrayOutputStream()
                    // The rotations are added without wrapping: 270 from the caller plus an EXIF
                    // orientation of 180 gives 450.
                    val i13 = i6 + i9
                    try {
                        obj.encode(context, bArr, byteArrayOutputStream, i11, i12, i5, i13, z3, i8)
                        methodCall.reply(byteArrayOutputStream.toByteArray())
                    } catch (e2: Exception) {
                        if (ImageCodecLogger.enabled) {
                            e2.printStackTrace()
                        }
                        methodCall.reply(null)
                    } finally {
                        byteArrayOutputStream.close()
                    }
                }
            }
            22 -> {
                // A null result object means the value is discarded.
                val result = this.target as MethodChannel.Result?
                if (result != null) {
                    result.success(this.argument as Serializable?)
                }
            }
            23 -> {
                val lVar = this.target as LifecycleOwnerHolder
                val lVar2 = this.argument as androidx.lifecycle.L_2?
                lVar.holder().liveData().removeObserver(lVar2)
            }
            24 -> {
                val stateValue = this.target as LiveDataHolder
                val stateObserver = this.argument as StateObserver?
                stateValue.liveData().observeForever(stateObserver)
            }
            25 -> {
                val lifecycleTracker = this.target as LifecycleTracker
                val lifecycleOwnerHolder = this.argument as LifecycleOwnerHolder?
                val synchronized2 = lifecycleTracker.lock
                // Removal and the empty check happen under one lock, so two removals cannot both
                // see a non-empty set. When the last owner goes, the completer is finished with
                // null and both it and the current owner are cleared.
                synchronized(synchronized2) {
                    lifecycleTracker.owners.remove(lifecycleOwnerHolder)
                    if (lifecycleTracker.owners.isEmpty()) {
                        val taskCompleter2 = lifecycleTracker.completer
                        taskCompleter2.complete(null)
                        lifecycleTracker.completer = null
                        lifecycleTracker.currentOwner = null
                    }
                }
            }
            26 -> {
                // Only ExecutionException and InterruptedException are routed to onError. Any
                // other exception thrown while reading the value escapes run().
                val resultCallback = this.argument as ResultCallback
                val future4 = this.target as FutureResultHandler
                try {
                    resultCallback.onResult(future4.source.value)
                } catch (e: ExecutionException) {
                    resultCallback.onError(e)
                } catch (e: InterruptedException) {
                    resultCallback.onError(e)
                }
            }
            27 -> {
                // The entry's key is the callback, and it receives the data of the state value
                // passed as argument.
                val objEntry = this.target as MutableMap.MutableEntry<*, *>
                val key = objEntry.key as ResultCallback
                val stateValue = this.argument as StateValue
                key.onResult(stateValue.data)
            }
            28 -> {
                val liveDataRef = this.target as LiveDataRef
                // When the live data holds no value yet, the callback is simply not invoked.
                val value = (liveDataRef.liveData as androidx.lifecycle.K_2).value as StateValue?
                if (value != null) {
                    (this.argument as ResultCallback).onResult(value.data)
                }
            }
            else -> {
                // Unlike kind 28, a missing value is reported to the completer as an
                // IllegalStateException instead of being ignored.
                val liveDataRef2 = this.target as LiveDataRef
                val value2 = (liveDataRef2.liveData as androidx.lifecycle.K_2).value as StateValue?
                val taskCompleter3 = this.argument as TaskCompleter
                if (value2 == null) {
                    taskCompleter3.fail(
                        IllegalStateException("Observable has not yet been initialized with a value."))
                } else {
                    taskCompleter3.complete(value2.data)
                }
            }
        }
    }
}
