/*
 * Wraps a pending future that complete() finishes with a null value.
 */
package app.dispatch

import pending.PendingFuture

/** Completes its future; kind 1 runs one or two of them. */
class Completer {
    val future = PendingFuture<Void?>()

    fun complete() {
        future.complete(null)
    }
}
