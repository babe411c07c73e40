/*
 * One adapter object implements many callback interfaces, holding a target and an integer kind
 * chosen when it is constructed. Each callback casts target to the type it needs, so a kind and
 * target that don't match the method being called fail with ClassCastException. Only apply_2, c,
 * construct, onComplete and r branch on kind. The kind 1 branch of r also creates a kind 9 adapter
 * around a repository, and that adapter's r stores its completer in the same repository.
 */
package app.push

import A2.z0_2
import C.x0_2
import android.content.Intent
import android.os.BaseBundle
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import com.google.android.gms.internal.measurement.h2_2
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.gson.internal.ConstructorConstructor
import com.google.gson.internal.ObjectConstructor
import java.io.IOException
import java.lang.reflect.Constructor
import java.util.concurrent.ScheduledFuture

class CallbackAdapter(
    @JvmField val target: Any?,
    @JvmField val kind: Int
) : g2.i_2,
    I.m0_2,
    A2.v_2,
    E3.n_2,
    J3.h_2,
    M.a_2,
    l6.e_2,
    Y6.a_2,
    OnCompleteListener<Any?>,
    ObjectConstructor<Any?>,
    g.b_2,
    q.a_2,
    h3.f_2 {

    override fun apply_2(arg: Any?): Any? {
        return when (kind) {
            // Kind 16 encodes the event to a string with b8.N_2.b.i and returns its UTF-8 bytes;
            // every other kind expects a Long and passes it to n on target.
            16 -> {
                val event = arg as b8.M_2
                val encoded = b8.N_2.b.i(event)
                encoded.toByteArray(Charsets.UTF_8)
            }
            else -> {
                val longValue = arg as Long
                (target as g0.A_2).n(longValue)
            }
        }
    }

    override fun apply(input: Any?): l7.d_2 {
        val result = (target as A0.b0_2).invoke(input)
        return result as l7.d_2
    }

    override fun a(page: Int, pipeline: e3.U_2, effectIds: IntArray): h7.Y_2 {
        val builder = h7.G_2.k()
        // Builds one E3.h_2 for each index from 0 below pipeline.a, each with the matching
        // effectIds entry, so effectIds needs at least pipeline.a values; when pipeline.a is 0,
        // the finished list is empty.
        for (itemIndex in 0 until pipeline.a) {
            builder.b(
                E3.h_2(
                    page,
                    pipeline,
                    itemIndex,
                    target as E3.k,
                    effectIds[itemIndex]
                )
            )
        }
        return builder.g()
    }

    override fun accept(value: Any?) {
        val sample = value as g4.a_2
        val decoder = target as g4.h_2
        val timeUs = sample.b
        val list = sample.a
        val bytes = f1.c_2.m(sample.c, list)
        val entry = g4.g_2(timeUs, bytes)
        decoder.c.add(entry)
        val limit = decoder.j
        // Entries before a set limit are only stored, not passed on
        if (limit != -9223372036854775807L && sample.d < limit) {
            return
        }
        // Reached when j holds -9223372036854775807 or when d is at least j; with j 1000, a d of
        // 1500 goes on to f, while a d of 500 stops after the add.
        decoder.f(entry)
    }

    // Removes the observer from the registered list
    fun registerCallback() {
        val observer = target as Function2<*, *, *>
        synchronized(e1.m_2.c) {
            // A new list without the first occurrence of observer replaces h, so a list read
            // earlier from h is left as it was; the lock on c keeps concurrent replacements apart.
            e1.m_2.h = (e1.m_2.h as List<Any?>) - observer
        }
    }

    override fun c(imageReader: I.n0_2) {
        when (kind) {
            2 -> {
                val owner = target as x0_2
                // The counter i is raised under the lock on d, but d(imageReader) runs only after
                // that lock is released.
                synchronized(owner.d) {
                    owner.i++
                }
                owner.d(imageReader)
            }
            else -> {
                val processor = target as v.u0_2
                try {
                    val image = imageReader.acquireLatestImage()
                    // A null image and an IllegalStateException from acquireLatestImage report the
                    // same code 2 error to the pending request a; when no request is pending,
                    // nothing is reported.
                    if (image != null) {
                        processor.m(image)
                    } else {
                        val request = processor.a as H.n_2?
                        if (request != null) {
                            val requestId = request.a
                            val error = C.m0_2(2, "Failed to acquire latest image", null)
                            processor.o(H.e_2(requestId, error))
                        }
                    }
                } catch (exception: IllegalStateException) {
                    val request = processor.a as H.n_2?
                    if (request != null) {
                        val error = C.m0_2(2, "Failed to acquire latest image", exception)
                        processor.o(H.e_2(request.a, error))
                    }
                }
            }
        }
    }

    override fun construct(): Any? {
        return when (kind) {
            // Kind 23 passes the Constructor target to s; every other kind treats target as a
            // Class and passes it to e.
            23 -> ConstructorConstructor.s(target as Constructor<*>)
            else -> ConstructorConstructor.e(target as Class<*>)
        }
    }

    /**
     * Reads the function held in target on each call and applies it to value.
     */
    override fun d(value: Any?) {
        ((target as U0.c0_2).getValue() as (Any?) -> Any?).invoke(value)
    }

    override fun f(view: View, insets: z0_2): z0_2 {
        val controller = target as D2.g_2
        val insetsCompat = t2.b_2.b(
            insets.a.g(519),
            insets.a.g(64)
        )
        val touchRegionInsets = t2.b_2.b(
            insets.a.h(519),
            insets.a.h(64)
        )
        // Controller and pages change only when either pair of insets, built from masks 519 and
        // 64, differs from the stored pair. Pages are visited from last to first, and each gets
        // both values before its c() runs. The insets are returned unchanged.
        if (insetsCompat != controller.c || touchRegionInsets != controller.d) {
            controller.c = insetsCompat
            controller.d = touchRegionInsets
            val pages = controller.b
            for (i in pages.size - 1 downTo 0) {
                val page = pages[i] as D2.c_2
                page.c = insetsCompat
                page.d = touchRegionInsets
                page.c()
            }
        }
        return insets
    }

    // Scales the time and clamps it to the valid range
    override fun h(time: Long): Long {
        val source = target as J3.v_2
        // For time 2,000,000 and e 48,000, the product 96,000,000,000 divided by 1,000,000 gives
        // 96,000, which goes to k with the bounds 0 and j - 1.
        return h3.F_2.k(
            time * source.e / 1000000L,
            0L,
            source.j - 1L
        )
    }

    override fun onComplete(task: Task<Any?>) {
        when (kind) {
            // Kind 20 passes the Intent to G_2.b, kind 21 calls d(null) on target's b, and any
            // other kind cancels a ScheduledFuture without interrupting a running task; the task
            // itself is never read.
            20 -> com.google.firebase.messaging.G_2.b(target as Intent)
            21 -> (target as com.google.firebase.messaging.I_2).b.d(null)
            else -> (target as ScheduledFuture<*>).cancel(false)
        }
    }

    override fun r(completer: g2.h_2): Any? {
        when (kind) {
            1 -> {
                // Kind 1 calls e on n first. Under the repository lock, an empty b reuses the
                // future d, or M.m_2.i when d is null. Otherwise d is created once, the cameras
                // move from b to c, each is released with a kind 23 CallbackRunnable attached, and
                // b is cleared.
                val cameraX = target as C.A_2
                cameraX.n.e()
                val repository = cameraX.a
                val lock: Any = repository.a
                val future: l7.d_2
                synchronized(lock) {
                    if (repository.b.isEmpty()) {
                        future = repository.d
                            ?: M.m_2.i
                    } else {
                        var pending = repository.d
                        if (pending == null) {
                            pending = h2_2.m(CallbackAdapter(repository, 9))
                            repository.d = pending
                        }
                        repository.c.addAll(repository.b.values)
                        for (camera in repository.b.values as Collection<I.G_2>) {
                            camera.release().a(CallbackRunnable(23, repository, camera), R9.d_2.k())
                        }
                        repository.b.clear()
                        future = pending
                    }
                }
                // Runs after the lock is released, passing a kind 3 runnable that holds completer,
                // together with executor cameraX.d, to a on the future chosen above.
                future.a(
                    CallbackRunnable(
                        3,
                        cameraX,
                        completer
                    ),
                    cameraX.d
                )
                return "CameraX shutdownInternal"
            }
            6 -> {
                val deferred: b9.i0_2 = target as b9.C_2
                deferred.D(
                    A4.a0_2(
                        2,
                        completer,
                        deferred
                    )
                )
                return "Deferred.asListenableFuture"
            }
            9 -> {
                val repository = target as I.M_2
                // Stores completer in e under lock a, the same lock the kind 1 branch holds while
                // it creates this repository's future.
                synchronized(repository.a) {
                    repository.e = completer
                }
                return "CameraRepository-deinit"
            }
            10 -> {
                val fetcher = target as t5.m_2
                R9.d_2.u().execute(
                    CallbackRunnable(
                        27,
                        fetcher,
                        completer
                    )
                )
                return fetcher.toString() + " [fetch@" + SystemClock.uptimeMillis() + "]"
            }
            12 -> {
                val future = target as S.m_2
                future.p = completer
                return "SettableFuture hashCode: " + future.hashCode()
            }
            13 -> {
                (target as S.o_2).J = completer
                return "SurfaceOutputImpl close future complete"
            }
            else -> {
                val audioSource = target as c0.c_2
                audioSource.a.execute(
                    K.o_2(
                        20,
                        audioSource,
                        completer
                    )
                )
                return "AudioSource-release"
            }
        }
    }

    @Throws(IOException::class)
    override fun then(task: Task<Any?>): Any? {
        // Keys are checked in order: registration_id, then unregistered, then error, so a bundle
        // holding both registration_id and error returns the id. An error of RST becomes
        // INSTANCE_ID_RESET and any other error becomes the message. A null bundle, or one with
        // none of these keys, ends with SERVICE_NOT_AVAILABLE.
        val bundle: BaseBundle? = task.result as Bundle?
        if (bundle == null) {
            throw IOException("SERVICE_NOT_AVAILABLE")
        }
        val registrationId = bundle.getString("registration_id")
        if (registrationId != null) {
            return registrationId
        }
        val unregistered = bundle.getString("unregistered")
        if (unregistered != null) {
            return unregistered
        }
        val error = bundle.getString("error")
        if ("RST" == error) {
            throw IOException("INSTANCE_ID_RESET")
        }
        if (error != null) {
            throw IOException(error)
        }
        bundle.toString()
        Throwable()
        throw IOException("SERVICE_NOT_AVAILABLE")
    }
}
