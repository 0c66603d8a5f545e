// Stand-in for the camera library's executors.
package androidx.camera.core.impl.utils.executor

import java.util.concurrent.Executor

object CameraXExecutors {
    private val direct = Executor { it.run() }

    // The executor that runs each task at once on the calling thread.
    @JvmStatic fun directExecutor(): Executor = direct
}
