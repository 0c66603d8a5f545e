// Stand-in for the component library's factory, container and qualified type.
package com.google.firebase.components

interface ComponentFactory {
    fun create(container: ComponentContainer): Any
}

interface ComponentContainer {
    fun <T> get(type: Qualified<T>): T
}

data class Qualified<T>(val qualifier: Class<out Annotation>, val type: Class<T>)
