// Stand-in for the Firestore client core: the client, its queries and their targets.
package firestorecore

import remote.RemoteConnection

class ClientHost(@JvmField val client: Client)

class Client(@JvmField val remote: RemoteConnection)

class QueryModel(@JvmField val collection: String) {
    @JvmField var cachedTarget: QueryTarget? = null
    @JvmField val ordering = listOf("__name__")

    fun buildTarget(ordering: List<String>) = QueryTarget(collection, ordering)
}

class QueryTarget(@JvmField val collection: String, @JvmField val orderBy: List<String>)
