package app.dispatch

import callbacks.Callback

/** Holds the callback that kind 6 delivers a result to; null means nobody listens. */
class ResultHolder(@JvmField var callback: Callback?)
