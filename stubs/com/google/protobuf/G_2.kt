// Stand-in for a protobuf message builder: b is the message being built, b() builds it.
package com.google.protobuf

class G_2(@JvmField val b: kotlin.Any) {
    // Prepares the message for writing; nothing is shared here, so nothing to copy.
    fun d() {}

    fun b(): kotlin.Any = b
}
