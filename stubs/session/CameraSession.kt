// Stand-in for the camera host's capture session.
package session

import pending.PendingFuture

/** [released] completes when the camera reports the session closed. */
class CameraSession {
    val released = PendingFuture<Void?>()
}
