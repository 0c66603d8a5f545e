// Stand-in for the cloud_firestore plugin's messages and its Firestore instance lookup.
package io.flutter.plugins.firebase.firestore

import com.google.firebase.firestore.FirebaseFirestore

// The plugin's app: its name.
class FirestorePigeonFirebaseApp(val appName: String)

object FlutterFirebaseFirestorePlugin {
    private val instances = HashMap<String, FirebaseFirestore>()

    // The Firestore instance of the app, made on first use.
    @JvmStatic fun getFirestoreFromPigeon(app: FirestorePigeonFirebaseApp): FirebaseFirestore =
        synchronized(instances) { instances.getOrPut(app.appName) { FirebaseFirestore() } }
}

/**
 * Only SERVER here; the plugin's Source also has CACHE and SERVER_AND_CACHE.
 */
enum class Source { SERVER }

enum class AggregateSource { SERVER }

enum class AggregateType { COUNT, SUM, AVERAGE }

enum class ServerTimestampBehavior { NONE, ESTIMATE, PREVIOUS }

// Get options: the source and the server-timestamp behaviour.
class PigeonGetOptions(@JvmField val source: Source, @JvmField val serverTimestampBehavior: ServerTimestampBehavior)

// An aggregate request: its type and field.
class AggregateQuery(@JvmField val type: AggregateType, @JvmField val field: String?)

// An aggregate response: its type, field and value.
class AggregateQueryResponse {
    @JvmField var type: AggregateType? = null
    @JvmField var field: String? = null
    @JvmField var value: Double? = null

    fun setType(type: AggregateType) { this.type = type }
}
