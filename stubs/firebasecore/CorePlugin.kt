// Stand-in for the firebase_core plugin: its options message, the plugin and the task that describes an app.
package firebasecore

import android.content.Context
import com.google.android.gms.tasks.TaskCompletionSource
import firebaseapp.AppOptions
import timestamp.AppRegistry

class OptionsMessage(
    @JvmField val apiKey: String?, @JvmField val appId: String?, @JvmField val senderId: String?, @JvmField val projectId: String?,
    @JvmField val authDomain: String?, @JvmField val databaseUrl: String?, @JvmField val storageBucket: String?, @JvmField val trackingId: String?
)

class CorePlugin(@JvmField val context: Context) {
    companion object {
        @JvmField
        val customAuthDomains = HashMap<String, String>()
    }
}

data class InitializeResponse(val name: String, val options: AppOptions)

class InitializeAppTask(plugin: CorePlugin, private val app: AppRegistry, private val source: TaskCompletionSource<InitializeResponse>) : Runnable {
    override fun run() = source.setResult(InitializeResponse(app.name, app.options))
}
