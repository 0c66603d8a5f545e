// Stand-in for the futures library's list future and helpers.
package futures

import androidx.camera.core.impl.utils.futures.FutureCallback
import pending.PendingFuture
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionException
import java.util.concurrent.Executor

/** Completes with every input's value once all have ended; without allMustSucceed a failed input gives null. */
class CombinedFuture(futures: List<CompletableFuture<Any?>>, allMustSucceed: Boolean, executor: Executor) :
    PendingFuture<List<Any?>>() {
    init {
        val parts = futures.map { if (allMustSucceed) it else it.exceptionally { null } }
        // With allMustSucceed this fails only once every input has ended; Guava's allAsList fails
        // as soon as one input fails.
        CompletableFuture.allOf(*parts.toTypedArray()).whenCompleteAsync({ _, t ->
            if (t == null) complete(parts.map { it.join() }) else completeExceptionally((t as? CompletionException)?.cause ?: t)
        }, executor)
    }

    fun addCallback(callback: FutureCallback, executor: Executor) {
        whenCompleteAsync({ v, t -> if (t == null) callback.onSuccess(v) else callback.onFailure(t) }, executor)
    }
}

object FutureUtils {
    /** Follows the given future; cancelling the result leaves the given one alone. */
    @JvmStatic
    fun <T> nonCancelling(future: PendingFuture<T>): PendingFuture<T> = PendingFuture<T>().also { p ->
        future.whenComplete { v, t -> if (t == null) p.complete(v) else p.completeExceptionally(t) }
    }
}
