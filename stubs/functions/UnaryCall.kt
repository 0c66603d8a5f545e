// Stand-in for the language runtime's one-argument function type.
package functions

interface UnaryCall {
    fun invoke(obj: Any?): Any?
}
