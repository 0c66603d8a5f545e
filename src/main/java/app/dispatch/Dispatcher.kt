/*
 * Has a single method, so a lambda can receive each surface request.
 */
package app.dispatch

/** Takes a surface request that kind 3 hands over. */
fun interface Dispatcher {
    fun dispatch(request: SurfaceRequest)
}
