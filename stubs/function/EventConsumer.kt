// Stand-in for CameraX's consumer of surface output events.
package function

import app.dispatch.OutputEvent

fun interface EventConsumer {
    fun accept(event: OutputEvent)
}
