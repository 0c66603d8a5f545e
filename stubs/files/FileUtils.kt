// Stand-in for the file helper; null when the check itself fails (unknown, not false).
package files

import java.io.File

object FileUtils {
    fun existsSafely(file: File): Boolean? = runCatching { file.exists() }.getOrNull()
}
