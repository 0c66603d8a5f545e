// Stand-in for the Firestore client: the instance, queries, aggregate queries and their snapshots.
package com.google.firebase.firestore

import app.denver.printer.PrintTask
import calls.Backend
import calls.CallHolder
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import common.ProtoSerializer
import firestorecore.Client
import firestorecore.ClientHost
import firestorecore.QueryModel
import remote.Datastore
import remote.RemoteConnection
import remote.RpcChannel
import util.WorkerQueue
import java.util.concurrent.Executor

// Runs each task at once on the calling thread.
private val direct = Executor { it.run() }

class FirebaseFirestore {
    // The backend this instance talks to, here held in memory.
    @JvmField val backend = Backend()
    private val queue = WorkerQueue(direct)
    @JvmField val host = ClientHost(Client(RemoteConnection(true,
        Datastore(ProtoSerializer("projects/app/databases/(default)"), RpcChannel(CallHolder(Tasks.forResult(backend), queue), queue), queue))))

    // The named query, or null when none has that name.
    fun getNamedQuery(name: String): Task<Query?> = Tasks.forResult(backend.namedQueries[name]?.let { Query(this, QueryModel(it)) })
}

class FirebaseFirestoreException(message: String, val code: Code) : Exception(message) {
    enum class Code { UNAVAILABLE }
}

enum class ServerTimestampBehavior { NONE, ESTIMATE, PREVIOUS }

enum class Source { SERVER }

enum class AggregateSource { SERVER }

/**
 * Results keep the backend list's order, while Firestore sorts a query with no order by document
 * ID.
 */
class Query(@JvmField val firestore: FirebaseFirestore, @JvmField val model: QueryModel) {
    // Gets the query's documents from the backend.
    fun get(source: Source): Task<QuerySnapshot> = Tasks.forResult(QuerySnapshot(firestore.backend.collections[model.collection].orEmpty()))
}

class QuerySnapshot(@JvmField val documents: List<Map<String, Any?>>)

class FieldPath(@JvmField val path: String) {
    companion object {
        @JvmStatic fun fromDotSeparatedPath(path: String) = FieldPath(path)
    }
}

// An aggregate field: its alias is the operator, then _ and the field path when there is one.
open class AggregateField(private val field: FieldPath?, operator: String) {
    @JvmField val alias: String = if (field == null) operator else operator + "_" + field.path

    fun getFieldPath(): String = field?.path ?: ""

    class CountAggregateField : AggregateField(null, "count")
    class SumAggregateField(field: FieldPath, operator: String) : AggregateField(field, operator)
    class AverageAggregateField(field: FieldPath, operator: String) : AggregateField(field, operator)
}

class AggregateFieldList(fields: Collection<AggregateField>) : ArrayList<AggregateField>(fields)

class AggregateQuery(@JvmField val query: Query, @JvmField val fields: AggregateFieldList) {
    // Runs the aggregation on the server through PrintTask's aggregation kind.
    fun get(source: AggregateSource): Task<AggregateQuerySnapshot> {
        val result = TaskCompletionSource<Any?>()
        // The task is settled before get returns, since every step runs on the calling thread;
        // Firestore's settles after the server replies.
        PrintTask(query.firestore.host, query.model, fields, result, 10).run()
        @Suppress("UNCHECKED_CAST")
        return result.task.continueWith(direct) { AggregateQuerySnapshot(it.result as Map<String, Any?>) }
    }
}

// An aggregate snapshot: the values by alias.
class AggregateQuerySnapshot(private val data: Map<String, Any?>) {
    fun getCount(): Long = (data["count"] as Number).toLong()
    fun get(field: AggregateField.SumAggregateField): Any? = data[field.alias]
    fun get(field: AggregateField.AverageAggregateField): Any? = data[field.alias]
}
