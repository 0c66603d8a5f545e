// Stand-in for the Flutter activity: keeps each channel's method-call handler and delivers calls to it.
package io.flutter.embedding.android

import android.app.Activity
import channel.MethodResult

open class FlutterActivity : Activity() {
    private val handlers = HashMap<String, (String, Map<*, *>, MethodResult) -> Unit>()

    fun setMethodCallHandler(channel: String, handler: (method: String, arguments: Map<*, *>, result: MethodResult) -> Unit) {
        handlers[channel] = handler
    }

    /**
     * A channel with no handler throws NoSuchElementException here, whereas Flutter answers the
     * caller that the method is not implemented.
     */
    fun invokeMethod(channel: String, method: String, arguments: Map<*, *>, result: MethodResult) =
        handlers.getValue(channel)(method, arguments, result)
}
