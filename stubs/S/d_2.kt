// Stand-in for AndroidX ContextCompat's permission check.
package S

import android.content.Context

object d_2 {
    @JvmStatic fun checkSelfPermission(context: Context, permission: String): Int = context.checkSelfPermission(permission)
}
