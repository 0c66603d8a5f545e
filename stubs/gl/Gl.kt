// Stand-in for CameraX's GL surface processor: tracks input and output surfaces on a GL thread, no drawing.
package gl

import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.HandlerThread
import android.view.Surface
import app.dispatch.SwitchRunnable
import function.EventConsumer
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

class SurfaceProcessor : SurfaceTexture.OnFrameAvailableListener {
    val glHandler = Handler(HandlerThread("GL Thread").apply { start() }.looper)
    val glExecutor = Executor { glHandler.post(it) }
    val glRenderer = GlRenderer()
    val outputSurfaces = HashMap<SurfaceOutputEntry, Surface>()
    var inputSurfaceCount = 0

    init {
        glExecutor.execute { glRenderer.init() }
    }

    override fun onFrameAvailable(texture: SurfaceTexture) {} // no drawing
}

class GlRenderer {
    private var glThread: Thread? = null
    var externalTextureId = 0
    val outputSurfaces = HashMap<Surface, Any>()

    /**
     * Unlike CameraX's OpenGlRenderer, which sets up EGL, shaders and a GL texture here, this only
     * records the calling thread and takes the next counter value as the texture id, so the first
     * id is 1.
     */
    fun init() {
        glThread = Thread.currentThread()
        externalTextureId = textureIds.incrementAndGet()
    }

    fun checkInitialized(expected: Boolean) = check((glThread != null) == expected) { "Renderer is ${if (expected) "not " else ""}initialized" }

    fun checkGlThread() = check(Thread.currentThread() === glThread) { "Method call must be called on the GL thread." }

    companion object {
        val NO_OUTPUT_SURFACE = Any()
        private val textureIds = AtomicInteger()
    }
}

class SurfaceOutputEntry(val surface: Surface) {
    val lock = Any()
    var executor: Executor? = null
    var eventListener: EventConsumer? = null
    var hasPendingCloseRequest = false
    var closed = false

    /** Asks the listener, through kind 23, to close this output; kept pending until a listener is set. */
    fun requestClose() {
        val listener = AtomicReference<EventConsumer>()
        var target: Executor? = null
        synchronized(lock) {
            if (executor == null || eventListener == null) hasPendingCloseRequest = true
            else if (!closed) {
                listener.set(eventListener)
                target = executor
                hasPendingCloseRequest = false
            }
        }
        target?.execute(SwitchRunnable(23, this, listener))
    }

    fun close() = synchronized(lock) { closed = true }
}

/** The input surface and its texture, handed with the surface to its request. */
class SurfaceReleaseCallback(val processor: SurfaceProcessor, val texture: SurfaceTexture, val surface: Surface)
