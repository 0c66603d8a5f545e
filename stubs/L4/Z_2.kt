// Stand-in for the coroutine dispatcher over an executor: runs the work it is given there.
package L4

import java.util.concurrent.Executor

class Z_2(executor: Executor) : Executor by executor
