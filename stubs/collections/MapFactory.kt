// Stand-in for the Kotlin runtime's one-pair mapOf.
package collections

import core.KeyValue

object MapFactory {
    @JvmStatic fun fromPair(pair: KeyValue): Map<Any?, Any?> = mapOf(pair.key to pair.value)
}
