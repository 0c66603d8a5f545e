// Stand-in for AndroidX's one-value callback.
package androidx.core.util

fun interface Consumer<T> {
    fun accept(value: T)
}
