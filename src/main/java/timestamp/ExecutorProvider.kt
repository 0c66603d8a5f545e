/*
 * Supplies Firebase component factories that turn the container's qualified Executors into
 * coroutine dispatchers, with one shared instance per kind. It also holds the range check that
 * Timestamp runs on construction. The kind number fixed at construction selects the qualifier in
 * create, so each instance always resolves the same executor.
 */
package timestamp

import com.google.firebase.annotations.concurrent.Background
import com.google.firebase.annotations.concurrent.Blocking
import com.google.firebase.annotations.concurrent.Lightweight
import com.google.firebase.annotations.concurrent.UiThread
import com.google.firebase.components.ComponentContainer
import com.google.firebase.components.ComponentFactory
import com.google.firebase.components.Qualified
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.Executor

internal class ExecutorProvider(private val kind: Int) : ComponentFactory {
    companion object {
        @JvmField
        val BACKGROUND = ExecutorProvider(1)
        @JvmField
        val LIGHTWEIGHT = ExecutorProvider(2)
        @JvmField
        val BLOCKING = ExecutorProvider(3)
        @JvmField
        val UI_THREAD = ExecutorProvider(4)

        // Seconds must lie between 0001-01-01T00:00:00Z and 10000-01-01T00:00:00Z (exclusive).
        @JvmStatic
        fun validateRange(nanoseconds: Int, seconds: Long) {
            // Accepts 0 through 999,999,999, one below a full second.
            require(nanoseconds >= 0 && nanoseconds < 1000000000) {
                "Timestamp nanoseconds out of range: $nanoseconds"
            }
            // Both bounds count seconds from the Unix epoch, the lower one inclusive and the upper
            // one exclusive. So 253402300799 passes, while 253402300800 throws
            // IllegalArgumentException.
            require(-62135596800L <= seconds && seconds < 253402300800L) {
                "Timestamp seconds out of range: $seconds"
            }
        }
    }

    /**
     * Kinds 1 to 3 each resolve the Executor under their own qualifier class; every other kind,
     * including 4, falls through to the UiThread Executor.
     */
    override fun create(container: ComponentContainer): Any =
        when (kind) {
            // Each branch wraps the executor held under that qualifier; asCoroutineDispatcher
            // builds a new dispatcher on every create call.
            1 -> container.get(Qualified(Background::class.java, Executor::class.java)).asCoroutineDispatcher()
            2 -> container.get(Qualified(Lightweight::class.java, Executor::class.java)).asCoroutineDispatcher()
            3 -> container.get(Qualified(Blocking::class.java, Executor::class.java)).asCoroutineDispatcher()
            else -> container.get(Qualified(UiThread::class.java, Executor::class.java)).asCoroutineDispatcher()
        }
}
