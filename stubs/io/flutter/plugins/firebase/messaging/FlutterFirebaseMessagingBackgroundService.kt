// Stand-in for the messaging plugin's background service and its handler.
package io.flutter.plugins.firebase.messaging

import android.content.Intent
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CountDownLatch

class FlutterFirebaseMessagingBackgroundService {
    object T {
        /** Messages handed on to the background handler, in order. */
        @JvmField val messages = ConcurrentLinkedQueue<Intent>()

        @JvmStatic
        fun I(intent: Intent, latch: CountDownLatch) {
            messages.add(intent)
            latch.countDown()
        }
    }
}
