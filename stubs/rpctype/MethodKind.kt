// Stand-in for the gRPC method type.
package rpctype

/**
 * Only SERVER_STREAMING; gRPC's MethodType also has UNARY, CLIENT_STREAMING, BIDI_STREAMING and
 * UNKNOWN.
 */
enum class MethodKind { SERVER_STREAMING }
