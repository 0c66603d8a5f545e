// Stand-in for the database client's remote layer: streams, logged headers, reachability, remote store.
package remote

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.ConnectivityManager
import core.OnlineState
import rpc.CallStatus

enum class StreamStatus { Initial, Open, Error }

class Stream(@JvmField var state: StreamStatus) {
    @JvmField var backoffMs = 0L
    fun isStarted() = state == StreamStatus.Open
    fun close(finalState: StreamStatus, status: CallStatus) { state = finalState }
    fun resetBackoff() { backoffMs = 0 }
}

class StreamAdapter(@JvmField val stream: Stream)

/** Lowercase names of the response headers worth logging. */
object HeaderWhitelist { @JvmField val names = setOf("date", "server") }

class ReachabilityCallback : ConnectivityManager.NetworkCallback()

class ReachabilityReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {}
}

enum class NetworkStatus { REACHABLE, UNREACHABLE }

class OnlineStateTracker {
    @JvmField var state = OnlineState.UNKNOWN
    fun updateState(newState: OnlineState) { state = newState }
}

class RemoteStore(@JvmField val writeStream: Stream, @JvmField val watchStream: Stream) {
    @JvmField val onlineStateTracker = OnlineStateTracker()
    @JvmField var networkEnabled = true
    /**
     * Firestore's RemoteStore also stops the watch and write streams here; this leaves both
     * streams as they are.
     */
    fun disableNetwork() { networkEnabled = false; onlineStateTracker.updateState(OnlineState.OFFLINE) }
    fun enableNetwork() { networkEnabled = true }
}

interface TypefaceCallback {
    fun onTypefaceLoaded(typeface: Typeface)
}
