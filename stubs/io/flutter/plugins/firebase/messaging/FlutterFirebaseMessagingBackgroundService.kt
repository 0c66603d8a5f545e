// Stand-in for the messaging plugin's background service and its handler.
package io.flutter.plugins.firebase.messaging

import android.content.Intent
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CountDownLatch

class FlutterFirebaseMessagingBackgroundExecutor {
    /** Messages handed on to the background handler, in order. */
    @JvmField val messages = ConcurrentLinkedQueue<Intent>()

    /**
     * The latch counts down at once; the plugin waits for the Dart handler to reply.
     */
    fun executeDartCallbackInBackgroundIsolate(intent: Intent, latch: CountDownLatch) {
        messages.add(intent)
        latch.countDown()
    }
}

class FlutterFirebaseMessagingBackgroundService {
    companion object {
        @JvmField val flutterBackgroundExecutor = FlutterFirebaseMessagingBackgroundExecutor()
    }
}
