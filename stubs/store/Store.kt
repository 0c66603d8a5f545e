// Stand-in for the database client's bundle store: a memory map or a SQLite table, and a message writer.
package store

import android.database.sqlite.SQLiteDatabase
import com.google.protobuf.MessageLite

/** kind 4: value is a HashMap of records by id; otherwise value is a Database. */
class StoreTarget(@JvmField val kind: Int, @JvmField val value: Any)

class BundleStore(@JvmField val target: StoreTarget, @JvmField val writer: BundleWriter)

class BundleWriter {
    @JvmField val messages = ArrayList<MessageLite>()
    fun insert(message: MessageLite) { messages.add(message) }
}

class Database {
    @JvmField val db: SQLiteDatabase = SQLiteDatabase.create(null).apply {
        execSQL("CREATE TABLE bundles (bundle_id TEXT PRIMARY KEY, schema_version INTEGER, create_time_seconds INTEGER, create_time_nanos INTEGER, total_documents INTEGER, total_bytes INTEGER)")
    }

    fun execute(sql: String, args: Array<Any?>) = db.execSQL(sql, args)
}
