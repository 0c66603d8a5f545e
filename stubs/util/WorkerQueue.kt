// Stand-in for the Firestore client's worker queue.
package util

import java.util.concurrent.Executor

class WorkerQueue(@JvmField val executor: Executor)
