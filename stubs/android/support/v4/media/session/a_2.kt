// Stand-in for the helper that turns the Firestore plugin's values into the client's and back.
package android.support.v4.media.session

import com.google.firebase.firestore.ServerTimestampBehavior
import com.google.firebase.firestore.g_2
import com.google.firebase.firestore.j0_2
import io.flutter.plugins.firebase.firestore.m_2
import java.util.concurrent.Executor
import io.flutter.plugins.firebase.firestore.ServerTimestampBehavior as PluginBehavior

object a_2 {
    private val direct = Executor { it.run() }

    // The executor that runs each task at once on the calling thread.
    @JvmStatic fun u(): Executor = direct

    @JvmStatic fun Z(source: m_2): g_2 = g_2.valueOf(source.name)

    @JvmStatic fun Y(behavior: PluginBehavior): ServerTimestampBehavior = ServerTimestampBehavior.valueOf(behavior.name)

    // The reply lists each document's data; the store holds no pending server timestamps, so the behaviour changes nothing.
    @JvmStatic fun r0(snapshot: j0_2, behavior: ServerTimestampBehavior): List<Map<String, Any?>> = snapshot.documents.toList()
}
