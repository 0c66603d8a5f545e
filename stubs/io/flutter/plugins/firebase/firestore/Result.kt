// Stand-in for the plugin's reply callback: success gives the value, error the failure.
package io.flutter.plugins.firebase.firestore

interface Result {
    fun success(value: Any?)
    fun error(error: Throwable)
}
