package timestamp

import L4.Z_2
import m2.p_2
import m2.r_2
import java.util.concurrent.Executor

internal class ExecutorProvider(private val kind: Int) : m2.c_2 {
    companion object {
        @JvmField
        val ONE = ExecutorProvider(1)
        @JvmField
        val TWO = ExecutorProvider(2)
        @JvmField
        val THREE = ExecutorProvider(3)
        @JvmField
        val FOUR = ExecutorProvider(4)

        // Seconds must lie between 0001-01-01T00:00:00Z and 10000-01-01T00:00:00Z (exclusive).
        @JvmStatic
        fun validateRange(nanoseconds: Int, seconds: Long) {
            // The nanosecond part must stay below one full second, so 999999999 is the largest
            // accepted value.
            require(nanoseconds >= 0 && nanoseconds < 1000000000) {
                "Timestamp nanoseconds out of range: $nanoseconds"
            }
            require(-62135596800L <= seconds && seconds < 253402300800L) {
                "Timestamp seconds out of range: $seconds"
            }
        }
    }

    /**
     * Kinds 1 to 3 each resolve the Executor under their own f2 qualifier class; every other kind,
     * including 4, falls through to the f2.d_2 Executor.
     */
    override fun c(container: r_2): Any =
        when (kind) {
            1 -> Z_2(container.c(p_2(f2.a_2::class.java, Executor::class.java)))
            2 -> Z_2(container.c(p_2(f2.c_2::class.java, Executor::class.java)))
            3 -> Z_2(container.c(p_2(f2.b_2::class.java, Executor::class.java)))
            else -> Z_2(container.c(p_2(f2.d_2::class.java, Executor::class.java)))
        }
}
