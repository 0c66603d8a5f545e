// Stand-in for the component library's factory, container and qualified type.
package m2

interface c_2 {
    fun c(container: r_2): Any
}

interface r_2 {
    fun <T> c(type: p_2<T>): T
}

data class p_2<T>(val qualifier: Class<out Annotation>, val type: Class<T>)
