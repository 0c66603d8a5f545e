// Stand-in for the Firestore serializer of query targets.
package common

import firestoreproto.QueryTargetProto
import firestoreproto.StructuredQueryProto
import firestorecore.QueryTarget

class ProtoSerializer(private val database: String) {
    /**
     * Only the collection is written; Firestore's serializer also encodes the target's ordering.
     */
    fun toQueryTarget(target: QueryTarget) = QueryTargetProto("$database/documents", StructuredQueryProto(target.collection))
}
