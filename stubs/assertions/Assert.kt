// Stand-in for the database client's internal assertions.
package assertions

object Assert {
    @JvmStatic
    fun hardAssert(message: String, condition: Boolean) {
        if (!condition) throw AssertionError("INTERNAL ASSERTION FAILED: $message")
    }
}
