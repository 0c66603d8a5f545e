// Stand-in for the Firestore client: the instance, queries, aggregate queries and their snapshots.
package com.google.firebase.firestore

import android.support.v4.media.session.a_2 as Helper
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

class FirebaseFirestore {
    // The backend this instance talks to, here held in memory.
    @JvmField val backend = Backend()
    private val queue = WorkerQueue(Helper.u())
    @JvmField val host = ClientHost(Client(RemoteConnection(true,
        Datastore(ProtoSerializer("projects/app/databases/(default)"), RpcChannel(CallHolder(Tasks.forResult(backend), queue), queue), queue))))

    // The named query, or null when none has that name.
    fun f(name: String): Task<g0_2?> = Tasks.forResult(backend.namedQueries[name]?.let { g0_2(this, QueryModel(it)) })
}

class FirebaseFirestoreException(message: String, val code: Code) : Exception(message) {
    enum class Code { UNAVAILABLE }
}

enum class ServerTimestampBehavior { NONE, ESTIMATE, PREVIOUS }

enum class g_2 { SERVER }

class g0_2(@JvmField val firestore: FirebaseFirestore, @JvmField val model: QueryModel) {
    // Gets the query's documents from the backend.
    fun c(source: g_2): Task<j0_2> = Tasks.forResult(j0_2(firestore.backend.collections[model.collection].orEmpty()))
}

class j0_2(@JvmField val documents: List<Map<String, Any?>>)

class u_2(@JvmField val path: String) {
    companion object {
        @JvmStatic fun a(path: String) = u_2(path)
    }
}

// An aggregate field: its alias c is the operator, then _ and the field path when there is one.
open class d_2(private val field: u_2?, operator: String) {
    @JvmField val c: String = if (field == null) operator else operator + "_" + field.path

    fun a(): String = field?.path ?: ""
}

class b_2 : d_2(null, "count")
class c_2(field: u_2, operator: String) : d_2(field, operator)
class a_2(field: u_2, operator: String) : d_2(field, operator)

class d0_2(fields: Collection<d_2>) : ArrayList<d_2>(fields)

class e_2(@JvmField val query: g0_2, @JvmField val fields: d0_2) {
    // Runs the aggregation on the server through PrintTask's aggregation kind.
    fun a(source: g_2): Task<f_2> {
        val result = TaskCompletionSource<Any?>()
        PrintTask(query.firestore.host, query.model, fields, result, 10).run()
        @Suppress("UNCHECKED_CAST")
        return result.task.continueWith(Helper.u()) { f_2(it.result as Map<String, Any?>) }
    }
}

// An aggregate snapshot: the values by alias.
class f_2(private val data: Map<String, Any?>) {
    fun a(): Long = (data["count"] as Number).toLong()
    fun b(field: c_2): Any? = data[field.c]
    fun c(field: a_2): Any? = data[field.c]
}
