package app.dispatch

/** A handle on a camera session that kind 2 hands to its callback. */
class SessionHandle
