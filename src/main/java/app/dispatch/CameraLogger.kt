/*
 * Sends an error message to the Android log under the given tag.
 */
package app.dispatch

import android.util.Log

object CameraLogger {
    fun error(tag: String, message: String) {
        Log.e(tag, message)
    }
}
