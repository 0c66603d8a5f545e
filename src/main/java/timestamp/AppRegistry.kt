/*
 * Keeps named app instances in one process-wide concurrent map: initialize adds a name once,
 * getInstance looks it up, and delete removes it. Concurrent initializes of the same name are
 * settled by putIfAbsent, so only one of them succeeds.
 */
package timestamp

import android.content.Context
import firebaseapp.AppOptions
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap

/** One registry of named apps: PrintTask kind 3 initializes them, SwitchRunnable kinds 10 and 27 find and delete them. */
class AppRegistry private constructor(@JvmField val name: String, @JvmField val options: AppOptions) {
    // URL-safe Base64 has no '+' or '/', so the key is unique per name and app id and fits a file name.
    fun getPersistenceKey(): String = encode(name) + "+" + encode(options.appId)

    /**
     * Removes the entry only while the name still maps to this instance, so deleting a stale
     * handle cannot drop a newer app registered under the same name.
     */
    fun delete() {
        apps.remove(name, this)
    }

    companion object {
        private const val DEFAULT_NAME = "[DEFAULT]"
        private val apps = ConcurrentHashMap<String, AppRegistry>()

        private fun encode(s: String) = Base64.getUrlEncoder().withoutPadding().encodeToString(s.toByteArray())

        @JvmStatic
        fun initialize(context: Context, options: AppOptions, name: String): AppRegistry {
            val app = AppRegistry(name, options)
            // On a duplicate name this throws IllegalStateException and leaves the existing app
            // registered.
            check(apps.putIfAbsent(name, app) == null) { "App named $name already exists" }
            return app
        }

        @JvmStatic
        fun getInstance(): AppRegistry = getInstance(DEFAULT_NAME)

        @JvmStatic
        fun getInstance(name: String): AppRegistry = apps[name] ?: throw IllegalStateException("App named $name doesn't exist")
    }
}
