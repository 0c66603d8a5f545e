// Stand-in for the Firebase app's options.
package firebaseapp

data class AppOptions(
    @JvmField val appId: String, @JvmField val apiKey: String, @JvmField val databaseUrl: String?, @JvmField val trackingId: String?,
    @JvmField val senderId: String?, @JvmField val storageBucket: String?, @JvmField val projectId: String?
)
