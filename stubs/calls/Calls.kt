// Stand-in for the gRPC channel and calls, with the Firestore backend behind them: documents held in memory.
package calls

import com.google.android.gms.common.api.internal.G_2
import com.google.android.gms.tasks.Task
import firestoreproto.AggregationRequestProto
import firestoreproto.AggregationResponseProto
import util.WorkerQueue

class CallHolder(@JvmField val channelTask: Task<Backend>, @JvmField val workerQueue: WorkerQueue)

class ClientCall(private val backend: Backend, private val method: G_2) {
    /**
     * Only RunAggregationQuery is answered; gRPC would send any method to the server.
     */
    fun send(request: Any): Any = when (method.fullName) {
        "google.firestore.v1.Firestore/RunAggregationQuery" -> backend.aggregate(request as AggregationRequestProto)
        else -> throw UnsupportedOperationException(method.fullName)
    }
}

class Backend {
    // Documents' data by collection, and each named query's collection by name.
    @JvmField val collections = HashMap<String, List<Map<String, Any?>>>()
    @JvmField val namedQueries = HashMap<String, String>()

    // Computes each aggregation over the query's collection, keyed by its alias.
    fun aggregate(request: AggregationRequestProto): AggregationResponseProto {
        val documents = collections[request.query!!.query!!.collection].orEmpty()
        val result = HashMap<String, Any?>()
        for (aggregation in request.query!!.aggregations) {
            val field = (aggregation.sum?.field ?: aggregation.avg?.field)?.fieldPath
            val values = documents.mapNotNull { d -> field?.let { d[it] as? Number }?.toDouble() }
            result[aggregation.alias] = when {
                aggregation.count != null -> documents.size.toLong()
                // Always a Double here; Firestore sums integer-only values to an integer unless it
                // overflows.
                aggregation.sum != null -> values.sum()
                else -> if (values.isEmpty()) null else values.average()
            }
        }
        return AggregationResponseProto(result)
    }
}
