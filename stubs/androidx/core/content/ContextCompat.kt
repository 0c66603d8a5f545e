// Stand-in for AndroidX ContextCompat's permission check.
package androidx.core.content

import android.content.Context

object ContextCompat {
    @JvmStatic fun checkSelfPermission(context: Context, permission: String): Int = context.checkSelfPermission(permission)
}
