// Stand-in for CameraX's surface output event listeners.
package events

import app.dispatch.OutputEvent
import function.EventConsumer
import gl.SurfaceOutputEntry
import gl.SurfaceProcessor

class EventCallback(val kind: Int, val first: Any?, val second: Any?) : EventConsumer {
    override fun accept(event: OutputEvent) {
        when (kind) {
            // The processor closes an output on request and drops its surface.
            1 -> {
                val processor = first as SurfaceProcessor
                val entry = second as SurfaceOutputEntry
                entry.close()
                processor.outputSurfaces.remove(entry)?.let { processor.glRenderer.outputSurfaces.remove(it) }
            }
        }
    }
}
