// Stand-in for the plugin's reply callback: d gives the value, b the failure.
package io.flutter.plugins.firebase.auth

interface s_2 {
    fun d(value: Any?)
    fun b(error: Throwable)
}
