// Stand-in for the plugin's shared data cache.
package plugins

object DataCache {
    val cache = HashMap<Any?, Any?>()
}
