// Stand-in for the gRPC protobuf marshaller; messages pass as objects, so it only holds the default message.
package marshal

class ProtoMarshaller(val defaultInstance: Any)
