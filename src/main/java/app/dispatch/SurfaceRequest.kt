/*
 * Records the surface handed to provideSurface so callers can read it back through surface. It
 * stays null until provideSurface is called.
 */
package app.dispatch

import android.util.Size
import android.view.Surface
import gl.SurfaceReleaseCallback
import java.util.concurrent.Executor

/** Asks for a surface of [resolution]; [surface] is the one provided. */
class SurfaceRequest(val resolution: Size) {
    var surface: Surface? = null

    fun provideSurface(surface: Surface, executor: Executor, onReleased: SurfaceReleaseCallback) {
        this.surface = surface
    }
}
