// Stand-in for the camera host: its controller, capture callback forwarder and state.
package camera

import session.CameraSession

class CameraController {
    @JvmField val closingSessions = LinkedHashSet<CameraSession>()

    fun releaseSession(session: CameraSession) = session.released
}

class CaptureCallbackForwarder(@JvmField val callback: Any)

class CameraState(val textureId: Long, val width: Double, val height: Double, val torchState: Int, val numberOfCameras: Int)
