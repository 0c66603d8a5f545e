// Stand-in for CameraX's deferrable surface.
package androidx.camera.core.impl

import androidx.camera.core.impl.utils.executor.CameraXExecutors
import android.util.Log
import app.dispatch.SwitchRunnable
import pending.PendingFuture
import java.util.concurrent.atomic.AtomicInteger

/** A surface whose termination future completes once it is closed and no longer used. */
open class DeferrableSurface {
    @JvmField val lock = Any()
    @JvmField var useCount = 0
    @JvmField var closed = false
    @JvmField val terminationFuture = PendingFuture<Void?>()

    init {
        totalCount.incrementAndGet()
        val stackTrace = Exception().stackTraceToString()
        // Termination goes to SwitchRunnable's last branch (any kind outside 0..28).
        terminationFuture.whenComplete { _, _ -> CameraXExecutors.directExecutor().execute(SwitchRunnable(-1, this, stackTrace)) }
    }

    fun close() {
        synchronized(lock) {
            if (!closed) {
                closed = true
                if (useCount == 0) terminationFuture.complete(null)
            }
        }
    }

    fun printGlobalDebugCounts(total: Int, used: Int, message: String) {
        Log.d("DeferrableSurface", "$message[total_surfaces=$total, used_surfaces=$used]($this)")
    }

    companion object {
        /** Surfaces in use. */
        val usedCount = AtomicInteger()
        /** Surfaces made and not yet terminated. */
        val totalCount = AtomicInteger()
    }
}
