// Stand-in for the RPC library's headers, header keys and call status.
package rpc

import java.util.Locale

class HeaderKey(name: String, @JvmField val marshaller: (String) -> Any?) {
    @JvmField val name = name.lowercase(Locale.ROOT)
}

/** Received headers by name (lowercase, as they arrive). */
class Headers(private val map: Map<String, String>) {
    private val names = map.keys.toList()
    val count get() = names.size
    fun nameAt(i: Int) = names[i].toByteArray(Charsets.ISO_8859_1)
    fun get(key: HeaderKey) = map[key.name]?.let(key.marshaller)

    companion object {
        @JvmField val stringMarshaller: (String) -> Any? = { it }
    }
}

data class CallStatus(val code: Int) {
    fun isOk() = code == 0
}
