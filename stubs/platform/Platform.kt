// Stand-in for the database client's platform layer: connectivity registration and handed-in callbacks.
package platform

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import app.dispatch.SwitchRunnable
import remote.ReachabilityCallback
import remote.ReachabilityReceiver

class ConnectivityRegistry(@JvmField val context: Context) {
    @JvmField val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /** Registers the callback; the Runnable returned unregisters it. */
    fun listen(callback: ReachabilityCallback): Runnable {
        connectivityManager.registerDefaultNetworkCallback(callback)
        return SwitchRunnable(14, this, callback)
    }

    /** Registers the receiver for connectivity broadcasts; the Runnable returned unregisters it. */
    fun listen(receiver: ReachabilityReceiver): Runnable {
        context.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        return SwitchRunnable(15, this, receiver)
    }
}

interface IntentHandler {
    fun handle(intent: Intent)
}

interface ValueLoader {
    fun load(): Any?
}
