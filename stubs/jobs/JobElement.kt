// Stand-in for the coroutine library's job, a context element.
package jobs

import coroutine.ContextElement

interface JobElement : ContextElement
