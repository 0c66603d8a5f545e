/*
 * Runs camera-side PrintTask and SwitchRunnable kinds under Robolectric and records every callback
 * argument in heard, which each test compares with what it expects. Kind 6 closes a session and
 * its surface and reports only after the session's release completes, and PrintTask kinds 7 to 9
 * forward capture events. SwitchRunnable kinds 0 to 3 hand over sessions and surface requests and
 * complete futures, and its kinds 7 to 9 answer scanner results. Kinds 21 to 23 work on the GL
 * thread, and kind -1 surfaces a failed surface termination.
 */
package app.dispatch

import android.graphics.SurfaceTexture
import android.hardware.camera2.*
import android.hardware.camera2.impl.CameraCaptureSessionImpl
import android.util.Size
import android.view.Surface
import androidx.camera.core.impl.*
import androidx.camera.core.impl.utils.futures.FutureCallback
import androidx.core.util.Consumer
import app.denver.printer.PrintTask
import camera.*
import common.ManagedSurface
import function.EventConsumer
import gl.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import plugin.Result
import session.CameraSession
import sun.misc.Unsafe
import java.util.concurrent.FutureTask
import java.util.concurrent.atomic.AtomicReference

@RunWith(RobolectricTestRunner::class)
class CameraTest {
    /**
     * Shared record of everything the callbacks received, in order. Each test runs on a fresh
     * instance, so it starts empty.
     */
    private val heard = ArrayList<Any?>()

    @Test
    fun kind6() {
        val controller = CameraController()
        val session = CameraSession().also { controller.closingSessions.add(it) }
        val surface = ManagedSurface()
        val callback = object : FutureCallback {
            override fun onSuccess(r: Any?) { heard += r }
            override fun onFailure(t: Throwable) { heard += t }
        }
        // Kind 6 removes the session from closingSessions and closes the surface at once, but
        // holds the callback until the session's release future completes.
        PrintTask(controller, session, surface, callback, 6).run()
        assertTrue(controller.closingSessions.isEmpty() && surface.closed && heard.isEmpty()) // release pending
        session.released.complete(null)
        // Once the session is released, the callback gets one success value: a list of two nulls.
        assertEquals(listOf(listOf(null, null)), heard)
    }

    @Test
    fun captureKinds() {
        val callback = object : CameraCaptureSession.CaptureCallback() {
            override fun onCaptureCompleted(s: CameraCaptureSession, r: CaptureRequest, c: TotalCaptureResult) { heard += c }
            override fun onCaptureProgressed(s: CameraCaptureSession, r: CaptureRequest, c: CaptureResult) { heard += c }
            override fun onCaptureFailed(s: CameraCaptureSession, r: CaptureRequest, f: CaptureFailure) { heard += f }
        }
        // allocateInstance builds these platform objects without running any constructor. They are
        // only passed through and compared by identity.
        val unsafe = Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as Unsafe
        val (session, request, total, failure) = listOf(CameraCaptureSessionImpl::class.java, CaptureRequest::class.java,
            TotalCaptureResult::class.java, CaptureFailure::class.java).map { unsafe.allocateInstance(it) }
        val results = listOf(total, total, failure)
        // Kinds 7, 8 and 9 forward to completed, progressed and failed in turn; one
        // TotalCaptureResult serves for both 7 and 8.
        for (i in 0..2) PrintTask(CaptureCallbackForwarder(callback), session, request, results[i], 7 + i).run()
        assertEquals(results, heard)
    }

    @Test
    fun sessionKinds() {
        val objects = listOf(Session(), SessionHandle(), SurfaceRequest(Size(640, 480)))
        SwitchRunnable(0, objects[0], Consumer<Session> { heard += it }).run()
        SwitchRunnable(2, objects[1], Consumer<SessionHandle> { heard += it }).run()
        // Kind 3 takes the dispatcher first and the request second, the reverse of the argument
        // order in kinds 0 and 2.
        SwitchRunnable(3, Dispatcher { heard += it }, objects[2]).run()
        assertEquals(objects, heard)
        val completers = List(3) { Completer() }
        // Kind 1 completes its first completer, and the second one too when it is given; a null
        // second is allowed.
        SwitchRunnable(1, completers[0], null).run()
        SwitchRunnable(1, completers[1], completers[2]).run()
        assertTrue(completers.all { it.future.isDone })
    }

    @Test
    fun scannerKinds() {
        val result = object : Result {
            override fun success(r: Any?) { heard += r }
            override fun error(c: String?, m: String?, d: Any?) { heard.add(listOf(c, m, d)) }
        }
        // Kind 7 turns the camera state into a map whose textureId is widened to a Long, so 3
        // becomes 3L in the expected entry.
        SwitchRunnable(7, result, CameraState(3, 1920.0, 1080.0, 1, 2)).run()
        val handler = ScannerHandler().apply { pendingResult = result }
        SwitchRunnable(8, handler, listOf("a")).run()
        // The first kind 8 call answers and clears the pending result, so this second call with b
        // adds nothing to heard.
        SwitchRunnable(8, handler, listOf("b")).run()
        handler.pendingResult = result
        // Kind 9 answers with an error that has a null code, a fixed message and the text as
        // details.
        SwitchRunnable(9, handler, "none").run()
        assertEquals(listOf(
            mapOf("textureId" to 3L, "size" to mapOf("width" to 1920.0, "height" to 1080.0), "currentTorchState" to 1, "numberOfCameras" to 2),
            mapOf("name" to "barcode", "data" to listOf("a")),
            listOf(null, "MobileScanner", "none")), heard)
    }

    @Test
    fun glKinds() {
        val processor = SurfaceProcessor()
        // FutureTask.get blocks until the GL executor has run the task, so each following
        // assertion sees its effects. A failure inside comes back as an ExecutionException.
        fun onGl(task: Runnable) = FutureTask(task, null).also { processor.glExecutor.execute(it) }.get()
        val closing = SurfaceOutputEntry(Surface(SurfaceTexture(1)))
        closing.requestClose()
        val kept = SurfaceOutputEntry(Surface(SurfaceTexture(2)))
        val registered = Any().also { processor.glRenderer.outputSurfaces[kept.surface] = it }
        // An entry that already asked to close is closed rather than kept. The kept entry is added
        // to outputSurfaces, and the renderer's existing registration for its surface is left as
        // it was.
        onGl(SwitchRunnable(21, processor, closing))
        onGl(SwitchRunnable(21, processor, kept))
        onGl {} // runs the close request
        assertTrue(closing.closed && !kept.closed)
        assertEquals(mapOf(kept to kept.surface), processor.outputSurfaces)
        assertEquals(mapOf(kept.surface to registered), processor.glRenderer.outputSurfaces)
        // Run directly on the test thread, kind 21 throws because it is not on the GL thread.
        assertThrows(IllegalStateException::class.java) { SwitchRunnable(21, processor, kept).run() } // not the GL thread

        val request = SurfaceRequest(Size(1920, 1080))
        onGl(SwitchRunnable(22, processor, request))
        // Kind 22 provides a valid input surface to the request and counts it.
        assertTrue(request.surface!!.isValid && processor.inputSurfaceCount == 1)

        // Kind 23 wraps the entry in an OutputEvent and passes it to the consumer held in the
        // reference.
        SwitchRunnable(23, kept, AtomicReference(EventConsumer { heard += it })).run()
        assertSame(kept, (heard.single() as OutputEvent).entry)
    }

    @Test
    fun termination() {
        val total = DeferrableSurface.totalCount.get()
        ManagedSurface().close()
        // Creating and closing one surface leaves the shared count where it started.
        assertEquals(total, DeferrableSurface.totalCount.get())
        fun logs() = ShadowLog.getLogsForTag("DeferrableSurface")
        assertTrue(logs().any { it.msg.startsWith("Surface terminated") })

        val failing = ManagedSurface()
        failing.terminationFuture.completeExceptionally(IllegalStateException("lost"))
        // The log carries the stack trace captured when the surface was made.
        assertTrue(logs().any { it.msg.contains("CameraTest.termination") })
        // Kind -1 rethrows the termination failure nested two levels down: the
        // IllegalStateException is the cause of the IllegalArgumentException's cause.
        val error = assertThrows(IllegalArgumentException::class.java) { SwitchRunnable(-1, failing, "trace").run() }
        assertTrue(error.cause!!.cause is IllegalStateException)
    }
}
