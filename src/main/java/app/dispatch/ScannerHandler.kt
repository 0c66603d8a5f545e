/*
 * Holds one pending result; while the field is null there is nothing to answer.
 */
package app.dispatch

import plugin.Result

/** The scanner's channel handler; kinds 8 and 9 answer its pending result once. */
class ScannerHandler {
    var pendingResult: Result? = null
}
