package app.dispatch

/** A camera session that kind 0 hands to its callback. */
class Session
