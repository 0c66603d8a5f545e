// Stand-in for the database client's bundle metadata.
package bundle

import timestamp.Timestamp

class SnapshotVersion(@JvmField val timestamp: Timestamp)

class BundleRecord(
    @JvmField val id: String, @JvmField val schemaVersion: Int, @JvmField val createTime: SnapshotVersion,
    @JvmField val totalDocuments: Int, @JvmField val totalBytes: Long
)
