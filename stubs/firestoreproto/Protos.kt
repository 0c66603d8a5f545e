// Stand-in for the Firestore protocol messages of the aggregation RPC, its method and the plugin's error report.
package firestoreproto

import com.google.protobuf.G_2
import io.flutter.plugins.firebase.firestore.Result
import com.google.android.gms.common.api.internal.G_2 as Method

class StructuredQueryProto(val collection: String)

class QueryTargetProto(val parent: String, val structuredQuery: StructuredQueryProto)

class FieldReferenceProto {
    var fieldPath = ""

    companion object {
        @JvmStatic fun newBuilder() = G_2(FieldReferenceProto())
        @JvmStatic fun setFieldPath(m: FieldReferenceProto, v: String) { m.fieldPath = v }
    }
}

class CountProto {
    companion object {
        @JvmStatic fun getDefaultInstance() = CountProto()
    }
}

class SumProto {
    var field: FieldReferenceProto? = null

    companion object {
        @JvmStatic fun newBuilder() = G_2(SumProto())
        @JvmStatic fun setField(m: SumProto, v: FieldReferenceProto) { m.field = v }
    }
}

class AvgProto {
    var field: FieldReferenceProto? = null

    companion object {
        @JvmStatic fun newBuilder() = G_2(AvgProto())
        @JvmStatic fun setField(m: AvgProto, v: FieldReferenceProto) { m.field = v }
    }
}

class AggregationProto {
    var count: CountProto? = null
    var sum: SumProto? = null
    var avg: AvgProto? = null
    var alias = ""

    companion object {
        @JvmStatic fun newBuilder() = G_2(AggregationProto())
        @JvmStatic fun setCount(m: AggregationProto, v: CountProto) { m.count = v }
        @JvmStatic fun setSum(m: AggregationProto, v: SumProto) { m.sum = v }
        @JvmStatic fun setAvg(m: AggregationProto, v: AvgProto) { m.avg = v }
        @JvmStatic fun setAlias(m: AggregationProto, v: String) { m.alias = v }
    }
}

class AggregationQueryProto {
    var query: StructuredQueryProto? = null
    val aggregations = ArrayList<AggregationProto>()

    companion object {
        @JvmStatic fun newBuilder() = G_2(AggregationQueryProto())
        @JvmStatic fun setQuery(m: AggregationQueryProto, v: StructuredQueryProto) { m.query = v }
        @JvmStatic fun addAllAggregations(m: AggregationQueryProto, v: List<AggregationProto>) { m.aggregations.addAll(v) }
    }
}

class AggregationRequestProto {
    var parent = ""
    var query: AggregationQueryProto? = null

    companion object {
        @JvmStatic fun newBuilder() = G_2(AggregationRequestProto())
        /**
         * Each call makes a new message here; protobuf's getDefaultInstance returns one shared
         * instance.
         */
        @JvmStatic fun getDefaultInstance() = AggregationRequestProto()
        @JvmStatic fun setParent(m: AggregationRequestProto, v: String) { m.parent = v }
        @JvmStatic fun setQuery(m: AggregationRequestProto, v: AggregationQueryProto) { m.query = v }
    }
}

// The server's values by the request's aliases.
class AggregationResponseProto(val result: Map<String, Any?>) {
    companion object {
        @JvmStatic fun getDefaultInstance() = AggregationResponseProto(emptyMap())
    }
}

object FirestoreRpc {
    @JvmField var aggregationMethod: Method? = null

    @JvmStatic fun reportError(result: Result, e: Exception) = result.error(e)
}
