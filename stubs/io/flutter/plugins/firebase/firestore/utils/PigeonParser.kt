// Stand-in for the helper that turns the Firestore plugin's values into the client's and back.
package io.flutter.plugins.firebase.firestore.utils

import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.ServerTimestampBehavior
import com.google.firebase.firestore.Source
import io.flutter.plugins.firebase.firestore.ServerTimestampBehavior as PluginBehavior
import io.flutter.plugins.firebase.firestore.Source as PluginSource

object PigeonParser {
    @JvmStatic fun parsePigeonSource(source: PluginSource): Source = Source.valueOf(source.name)

    @JvmStatic fun parsePigeonServerTimestampBehavior(behavior: PluginBehavior): ServerTimestampBehavior = ServerTimestampBehavior.valueOf(behavior.name)

    // The reply lists each document's data; the store holds no pending server timestamps, so the behaviour changes nothing.
    @JvmStatic fun toPigeonQuerySnapshot(snapshot: QuerySnapshot, behavior: ServerTimestampBehavior): List<Map<String, Any?>> = snapshot.documents.toList()
}
