// Stand-in for CameraX's deferrable surface and two of its callback interfaces.
package androidx.camera.core.impl

import androidx.camera.core.impl.utils.executor.CameraXExecutors
import android.util.Log
import app.dispatch.SwitchRunnable
import pending.PendingFuture
import java.util.concurrent.atomic.AtomicInteger

/** A surface whose termination future [e] completes once it is closed ([a]) and no longer used. */
open class DeferrableSurface {
    @JvmField val a = Any()
    @JvmField var b = 0
    @JvmField var c = false
    @JvmField val e = PendingFuture<Void?>()

    init {
        n.incrementAndGet()
        val stackTrace = Exception().stackTraceToString()
        // Termination goes to SwitchRunnable's last branch (any kind outside 0..28).
        e.whenComplete { _, _ -> CameraXExecutors.directExecutor().execute(SwitchRunnable(-1, this, stackTrace)) }
    }

    fun a() {
        synchronized(a) {
            if (!c) {
                c = true
                if (b == 0) e.complete(null)
            }
        }
    }

    fun e(total: Int, used: Int, message: String) {
        Log.d("DeferrableSurface", "$message[total_surfaces=$total, used_surfaces=$used]($this)")
    }

    companion object {
        /** Surfaces in use. */
        val m = AtomicInteger()
        /** Surfaces made and not yet terminated. */
        val n = AtomicInteger()
    }
}

interface E_2 {
    fun onSuccess(result: Any?)
    fun onFailure(t: Throwable)
}

fun interface J_2 {
    fun a(value: Any?)
}
