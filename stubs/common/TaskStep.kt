// Stand-in for the Firestore client's task continuations, chosen by kind.
package common

import calls.Backend
import calls.ClientCall
import com.google.android.gms.common.api.internal.G_2
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import firestoreproto.AggregationResponseProto

class TaskStep(val kind: Int, val first: Any?, val second: Any?) : Continuation<Any?, Any?> {
    override fun then(task: Task<Any?>): Any? = when (kind) {
        // Opens the call for the method on the channel.
        11 -> Tasks.forResult(ClientCall(task.result as Backend, second as G_2))
        // Maps the response's server aliases back to the caller's aliases.
        else -> {
            val aliases = second as Map<*, *>
            (task.result as AggregationResponseProto).result.entries.associate { aliases[it.key] to it.value }
        }
    }
}
