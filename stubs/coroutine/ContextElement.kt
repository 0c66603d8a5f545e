// Stand-in for the coroutine library's context element.
package coroutine

interface ContextElement
