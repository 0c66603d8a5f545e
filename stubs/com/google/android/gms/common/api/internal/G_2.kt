// Stand-in for the gRPC method descriptor.
package com.google.android.gms.common.api.internal

import rpcbuild.MethodBuilder

class G_2(@JvmField val fullName: String) {
    companion object {
        @JvmStatic fun d() = MethodBuilder()
        @JvmStatic fun c(service: String, method: String) = "$service/$method"
    }
}
