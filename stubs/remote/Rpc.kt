// Stand-in for the Firestore client's network side: connection, datastore, channel and the request sender.
package remote

import calls.CallHolder
import calls.ClientCall
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import common.ProtoSerializer
import util.WorkerQueue

class RemoteConnection(@JvmField val canUseNetwork: Boolean, @JvmField val datastore: Datastore?)

class Datastore(@JvmField val serializer: ProtoSerializer, @JvmField val channel: RpcChannel, @JvmField val workerQueue: WorkerQueue)

class RpcChannel(@JvmField val callHolder: CallHolder, @JvmField val queue: WorkerQueue)

// Sends the request on the opened call and settles the response source.
class RequestCallback(val channel: RpcChannel, private val source: TaskCompletionSource<Any?>, private val request: Any, val kind: Int) :
    OnCompleteListener<Any?> {
    override fun onComplete(task: Task<Any?>) {
        val opened = task.exception
        if (opened != null) return source.setException(opened)
        try {
            source.setResult((task.result as ClientCall).send(request))
        } catch (e: Exception) {
            source.setException(e)
        }
    }
}
