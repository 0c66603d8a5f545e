// Stand-in for the play-services argument checks.
package com.google.android.gms.common.internal

object F_2 {
    @JvmStatic
    fun e(value: String?, message: Any?): String {
        if (value.isNullOrEmpty()) throw IllegalArgumentException(message.toString())
        return value
    }
}
