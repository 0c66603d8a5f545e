// Stand-in for the cloud_firestore plugin's messages and its Firestore instance lookup.
package io.flutter.plugins.firebase.firestore

import com.google.firebase.firestore.FirebaseFirestore

// The plugin's app: its name.
class t_2(val a: String)

object i {
    private val instances = HashMap<String, FirebaseFirestore>()

    // The Firestore instance of the app, made on first use.
    @JvmStatic fun a(app: t_2): FirebaseFirestore = synchronized(instances) { instances.getOrPut(app.a) { FirebaseFirestore() } }
}

enum class m_2 { SERVER }

enum class n_2 { COUNT, SUM, AVERAGE }

enum class ServerTimestampBehavior { NONE, ESTIMATE, PREVIOUS }

// Get options: the source and the server-timestamp behaviour.
class B_2(@JvmField val a: m_2, @JvmField val b: ServerTimestampBehavior)

// An aggregate request: its type and field.
class k_2(@JvmField val a: n_2, @JvmField val b: String?)

// An aggregate response: its type, field and value.
class l_2 {
    var type: n_2? = null
    @JvmField var b: String? = null
    @JvmField var c: Double? = null

    fun a(type: n_2) { this.type = type }
}
