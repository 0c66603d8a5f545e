// Stand-in for the gRPC method descriptor builder.
package rpcbuild

import com.google.android.gms.common.api.internal.G_2
import marshal.ProtoMarshaller
import rpctype.MethodKind

class MethodBuilder {
    @JvmField var type: MethodKind? = null
    @JvmField var fullName: String? = null
    @JvmField var sampled = false
    @JvmField var requestMarshaller: ProtoMarshaller? = null
    @JvmField var responseMarshaller: ProtoMarshaller? = null

    /**
     * Only the full name is used, and a null one throws; gRPC's build also requires the type and
     * both marshallers.
     */
    fun build() = G_2(fullName!!)
}
