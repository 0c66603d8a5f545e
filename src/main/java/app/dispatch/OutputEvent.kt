package app.dispatch

import gl.SurfaceOutputEntry

/** A request to close a surface output, handed to its consumer by kind 23. */
class OutputEvent(val entry: SurfaceOutputEntry)
