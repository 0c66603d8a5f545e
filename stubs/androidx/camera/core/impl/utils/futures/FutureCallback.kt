// Stand-in for CameraX's future callback.
package androidx.camera.core.impl.utils.futures

interface FutureCallback {
    fun onSuccess(result: Any?)
    fun onFailure(t: Throwable)
}
