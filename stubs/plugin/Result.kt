// Stand-in for the Flutter method channel's reply callback.
package plugin

/**
 * Lacks notImplemented, which Flutter's MethodChannel.Result also has.
 */
interface Result {
    fun success(result: Any?)
    fun error(code: String?, message: String?, details: Any?)
}
