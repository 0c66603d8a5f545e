// Stand-in for the Kotlin runtime's charset constants.
package K4

import java.nio.charset.Charset

object a_2 {
    @JvmField val a: Charset = Charsets.UTF_8
}
