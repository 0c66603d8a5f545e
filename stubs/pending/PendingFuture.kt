// Stand-in for the concurrent library's settable future.
package pending

import java.util.concurrent.CompletableFuture

open class PendingFuture<T> : CompletableFuture<T>()
