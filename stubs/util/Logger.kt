// Stand-in for the database client's logger; writes to Android's log under one tag.
package util

import android.util.Log

object Logger {
    const val TAG = "Client"

    @JvmStatic fun isDebugEnabled() = Log.isLoggable(TAG, Log.DEBUG)

    @JvmStatic fun debug(tag: String, format: String, vararg args: Any?) {
        if (isDebugEnabled()) log(Log.DEBUG, tag, format, args)
    }

    @JvmStatic fun warn(tag: String, format: String, vararg args: Any?) = log(Log.WARN, tag, format, args)

    private fun log(level: Int, tag: String, format: String, args: Array<out Any?>) {
        Log.println(level, TAG, "[$tag]: " + String.format(format, *args))
    }
}
