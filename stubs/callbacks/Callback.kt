// Stand-in for a result callback that callers hand in.
package callbacks

interface Callback {
    fun deliver(value: Any?)
}
