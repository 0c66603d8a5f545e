// Stand-in for Flutter's method-channel reply.
package channel

interface MethodResult {
    fun success(result: Any?)
    /**
     * Details come first here; Flutter's Result.error takes code, message, then details.
     */
    fun error(details: Any?, code: String?, message: String?)
}
