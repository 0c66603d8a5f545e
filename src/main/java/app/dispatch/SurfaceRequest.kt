package app.dispatch

import android.util.Size
import android.view.Surface
import java.util.concurrent.Executor
import java.util.function.Consumer

/** Asks for a surface of [resolution]; [release] hands it back, through the given executor, once the camera is done. */
class SurfaceRequest(val resolution: Size) {
    var surface: Surface? = null
    var release: Runnable? = null

    fun provideSurface(surface: Surface, executor: Executor, onReleased: Consumer<Surface>) {
        this.surface = surface
        release = Runnable { executor.execute { onReleased.accept(surface) } }
    }
}
