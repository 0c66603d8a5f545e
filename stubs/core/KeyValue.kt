// Stand-in for the Kotlin runtime's Pair.
package core

/**
 * No value equality here, unlike Kotlin's Pair, a data class.
 */
class KeyValue(@JvmField val key: Any?, @JvmField val value: Any?)
