// Stand-in for the database client's executors: semaphore-bounded ones and a task queue.
package util

import app.dispatch.SwitchRunnable
import java.util.concurrent.Executor
import java.util.concurrent.Semaphore

/** Runs each task on a thread of its own, at most permits at once. */
class BoundedExecutor(permits: Int) : Executor {
    @JvmField val semaphore = Semaphore(permits)
    override fun execute(task: Runnable) {
        semaphore.acquireUninterruptibly()
        Thread(SwitchRunnable(18, this, task)).start()
    }
}

/** Hands each task to the backing executor, at most permits running at once. */
class LimitedExecutor(permits: Int, private val backing: Executor) : Executor {
    @JvmField val semaphore = Semaphore(permits)
    override fun execute(task: Runnable) {
        semaphore.acquireUninterruptibly()
        backing.execute(SwitchRunnable(20, this, task))
    }
}

/** Runs tasks on the given executor, recording when the latest one started. */
class TaskQueue(private val executor: Executor) : Executor {
    @Volatile @JvmField var lastStartTime = 0L
    override fun execute(task: Runnable) = executor.execute(SwitchRunnable(19, this, task))
}
