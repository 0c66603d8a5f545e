/*
 * One Runnable carries an integer selector and two untyped arguments, and run() casts both to the
 * types that selector expects before doing one small action. The actions include delivering
 * callbacks, saving bundle metadata, answering plugin results, logging stream events, releasing
 * executor permits, wiring GL surfaces and completing tasks. Kinds 0 to 28 each return at the end
 * of their branch, and any other kind falls through to a final block that waits on a
 * DeferrableSurface's termination. Kind 10 chains into kind 11 by posting a new instance to the
 * activity's UI thread, so the reply is built in one run and delivered in another.
 */
package app.dispatch

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.util.Size
import android.view.Surface
import androidx.camera.core.impl.DeferrableSurface
import androidx.core.util.Consumer
import assertions.Assert
import bundle.BundleRecord
import callbacks.Callback
import camera.CameraState
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.protobuf.MessageLite
import core.OnlineState
import events.EventCallback
import files.FileUtils
import function.EventConsumer
import gl.GlRenderer
import gl.SurfaceOutputEntry
import gl.SurfaceProcessor
import gl.SurfaceReleaseCallback
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService
import platform.ConnectivityRegistry
import platform.IntentHandler
import platform.ValueLoader
import plugin.Result
import remote.HeaderWhitelist
import remote.NetworkStatus
import remote.ReachabilityCallback
import remote.ReachabilityReceiver
import remote.RemoteStore
import remote.Stream
import remote.StreamAdapter
import remote.StreamStatus
import remote.TypefaceCallback
import rpc.CallStatus
import rpc.HeaderKey
import rpc.Headers
import store.BundleStore
import store.Database
import timestamp.AppRegistry
import util.BoundedExecutor
import util.LimitedExecutor
import util.Logger
import util.TaskQueue
import java.io.File
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicReference

/**
 * The caller must pair each kind with matching argument types, because the casts only run inside
 * run(). A wrong pairing fails there with ClassCastException, and for generic types only the raw
 * class is checked.
 */
class SwitchRunnable(val kind: Int, val first: Any?, val second: Any?) : Runnable {
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // Every numbered branch ends in return, so only kinds outside 0..28 reach the code after
        // this when.
        when (kind) {
            0 -> {
                val session = first as Session
                val callback = second as Consumer<Session>
                callback.accept(session)
                return
            }

            1 -> {
                val completer = first as Completer
                // Only the first completer is required; the second is completed only when it is
                // non-null.
                val other = second as Completer?
                completer.complete()
                other?.complete()
                return
            }

            2 -> {
                val handle = first as SessionHandle
                val callback = second as Consumer<SessionHandle>
                callback.accept(handle)
                return
            }

            3 -> {
                (first as Dispatcher).dispatch(second as SurfaceRequest)
                return
            }

            // Bundle metadata goes either to an in-memory map or to SQL, chosen by the kind of the
            // store's target.
            4 -> {
                val self = first as BundleStore
                val record = second as BundleRecord
                val target = self.target
                when (target.kind) {
                    // A target of kind 4 holds a map keyed by record id, so saving a second record
                    // with the same id replaces the first.
                    4 -> {
                        (target.value as HashMap<Any?, Any?>).put(record.id, record)
                    }

                    else -> {
                        // The create time is split into separate seconds and nanos columns. INSERT
                        // OR REPLACE overwrites any existing row with the same bundle_id.
                        val timestamp = record.createTime.timestamp
                        (target.value as Database).execute(
                            "INSERT OR REPLACE INTO bundles (bundle_id, schema_version, create_time_seconds, create_time_nanos, total_documents, total_bytes) VALUES (?, ?, ?, ?, ?, ?)",
                            arrayOf<Any?>(
                                record.id,
                                record.schemaVersion,
                                timestamp.seconds,
                                timestamp.nanoseconds,
                                record.totalDocuments,
                                record.totalBytes
                            )
                        )
                    }
                }
                return
            }

            5 -> {
                (first as BundleStore).writer.insert(second as MessageLite)
                return
            }

            6 -> {
                val holder = first as ResultHolder
                (holder.callback as Callback?)?.deliver(second)
                return
            }

            7 -> {
                val result = first as Result
                val state = second as CameraState
                // The reply map nests width and height under "size" and sits beside the texture
                // id, torch state and camera count.
                result.success(
                    mapOf(
                        "textureId" to state.textureId,
                        "size" to mapOf("width" to state.width, "height" to state.height),
                        "currentTorchState" to state.torchState,
                        "numberOfCameras" to state.numberOfCameras
                    )
                )
                return
            }

            8 -> {
                val self = first as ScannerHandler
                val barcodes = second as List<*>
                // The pending result is answered at most once and then cleared. Later barcodes
                // that arrive with no pending result are skipped by the safe call.
                self.pendingResult?.success(mapOf("name" to "barcode", "data" to barcodes))
                self.pendingResult = null
                return
            }

            9 -> {
                val self = first as ScannerHandler
                val message = second as String
                // Failures follow the same rule: the pending result gets the error and is then
                // cleared.
                self.pendingResult?.error(null, "MobileScanner", message)
                self.pendingResult = null
                return
            }

            10 -> {
                val activity = first as Activity
                val result = second as Result
                val context: Context = activity.getApplicationContext()
                // Whether the auth store's preference entries exist is gathered into a map. If any
                // exception escapes, such as from the registry lookup, all three values become
                // null.
                val diagnostics: Map<String, Any?> = try {
                    val persistenceKey: String = AppRegistry.getInstance().getPersistenceKey()
                    val storeKey = "com.google.firebase.auth.api.Store.$persistenceKey"
                    // runCatching turns one failed probe into null without aborting the others, so
                    // one bad preference file does not hide the other results.
                    val memoryUserRecord = runCatching {
                        context.getSharedPreferences(storeKey, Context.MODE_PRIVATE)
                            .contains("com.google.firebase.auth.FIREBASE_USER")
                    }.getOrNull()
                    val dataDir = context.getApplicationInfo().dataDir
                    // This checks the on-disk XML file behind the same preference name,
                    // independently of the in-memory check above.
                    val diskUserRecord = FileUtils.existsSafely(File(dataDir, "shared_prefs/$storeKey.xml"))
                    val cryptoKeyset = runCatching {
                        context.getSharedPreferences(
                            "com.google.firebase.auth.api.crypto.$persistenceKey", Context.MODE_PRIVATE
                        ).contains("StorageCryptoKeyset")
                    }.getOrNull()
                    mapOf(
                        "memoryUserRecord" to memoryUserRecord,
                        "diskUserRecord" to diskUserRecord,
                        "cryptoKeyset" to cryptoKeyset
                    )
                } catch (e: Exception) {
                    mapOf(
                        "memoryUserRecord" to null,
                        "diskUserRecord" to null,
                        "cryptoKeyset" to null
                    )
                }
                // The map is delivered on the activity's UI thread through kind 11, which passes
                // it straight to success.
                activity.runOnUiThread(SwitchRunnable(11, result, diagnostics))
                return
            }

            11 -> {
                (first as Result).success(second)
                return
            }

            12 -> {
                val adapter = first as StreamAdapter
                val headers = second as Headers
                val stream = adapter.stream as Stream
                // Header names are collected only when debug logging is on, so the byte-to-string
                // work is skipped otherwise.
                if (Logger.isDebugEnabled()) {
                    val loggedHeaders = HashMap<String, String?>()
                    val names: Set<String>
                    // Zero headers yield a shared empty set, so no HashSet is allocated.
                    if (headers.count == 0) {
                        names = Collections.emptySet()
                    } else {
                        val nameSet = HashSet<String>(headers.count)
                        for (i in 0 until headers.count) {
                            val bytes = headers.nameAt(i)
                            // ISO-8859-1 turns every byte into the char of the same value
                            nameSet.add(String(bytes, Charsets.ISO_8859_1))
                        }
                        names = Collections.unmodifiableSet(nameSet)
                    }
                    for (name in names) {
                        // Lowercasing with the English locale makes the whitelist match
                        // case-insensitive and immune to locale rules such as the Turkish dotless
                        // i.
                        if (HeaderWhitelist.names.contains(name.lowercase(Locale.ENGLISH))) {
                            val marshaller = Headers.stringMarshaller
                            loggedHeaders.put(name, headers.get(HeaderKey(name, marshaller)) as String?)
                        }
                    }
                    // A line is logged only when at least one whitelisted header is present.
                    if (!loggedHeaders.isEmpty()) {
                        Logger.debug(
                            stream.javaClass.simpleName, "(%x) Stream received headers: %s",
                            System.identityHashCode(stream), loggedHeaders
                        )
                    }
                }
                return
            }

            13 -> {
                val adapter = first as StreamAdapter
                val status = second as CallStatus
                val stream = adapter.stream as Stream
                // An OK status is logged at debug level, and any other status at warn level.
                if (status.isOk()) {
                    Logger.debug(stream.javaClass.simpleName, "(%x) Stream closed.", System.identityHashCode(stream))
                } else {
                    Logger.warn(
                        stream.javaClass.simpleName, "(%x) Stream closed with status: %s.",
                        System.identityHashCode(stream), status
                    )
                }
                // The stream must already be started. It is then closed with the Error state even
                // when the status is OK.
                Assert.hardAssert("Can't handle server close on non-started stream!", stream.isStarted())
                stream.close(StreamStatus.Error, status)
                return
            }

            14 -> {
                val registry = first as ConnectivityRegistry
                val callback = second as ReachabilityCallback
                registry.connectivityManager.unregisterNetworkCallback(callback)
                return
            }

            15 -> {
                val registry = first as ConnectivityRegistry
                val receiver = second as ReachabilityReceiver
                registry.context.unregisterReceiver(receiver)
                return
            }

            16 -> {
                val remoteStore = first as RemoteStore
                val status = second as NetworkStatus
                val tracker = remoteStore.onlineStateTracker
                // A restart happens only when reachability disagrees with the tracked state and
                // the network is enabled. For example, REACHABLE while ONLINE fails the first
                // clause and nothing happens. REACHABLE while OFFLINE passes both clauses and
                // restarts.
                if ((status != NetworkStatus.REACHABLE || tracker.state != OnlineState.ONLINE)
                    && (status != NetworkStatus.UNREACHABLE || tracker.state != OnlineState.OFFLINE)
                    && remoteStore.networkEnabled
                ) {
                    Logger.debug("RemoteStore", "Restarting streams for network reachability change.")
                    // The steps run in order: clear the flag, disable, mark the state UNKNOWN,
                    // reset both streams' backoff, then enable again. The restart therefore starts
                    // from a fresh backoff state.
                    remoteStore.networkEnabled = false
                    remoteStore.disableNetwork()
                    tracker.updateState(OnlineState.UNKNOWN)
                    remoteStore.writeStream.resetBackoff()
                    remoteStore.watchStream.resetBackoff()
                    remoteStore.enableNetwork()
                }
                return
            }

            17 -> {
                val source = first as TaskCompletionSource<Any?>
                val callable = second as Callable<*>
                try {
                    // The callable's value completes the task. On an exception the task fails, and
                    // the exception is also rethrown wrapped in RuntimeException to whatever
                    // thread runs this.
                    source.setResult(callable.call())
                } catch (e: Exception) {
                    source.setException(e)
                    throw RuntimeException(e)
                }
                return
            }

            18 -> {
                val executor = first as BoundedExecutor
                val task = second as Runnable
                // The permit is released once the task has finished, even when it throws, so the
                // semaphore bounds how many tasks run at once.
                try {
                    task.run()
                } finally {
                    executor.semaphore.release()
                }
                return
            }

            19 -> {
                val queue = first as TaskQueue
                val task = second as Runnable
                // The start time in milliseconds is recorded before the task runs, so it is set
                // even if the task throws.
                queue.lastStartTime = Date().time
                task.run()
                return
            }

            20 -> {
                val executor = first as LimitedExecutor
                val task = second as Runnable
                // Same pattern as kind 18: the permit is released once the task has finished.
                try {
                    task.run()
                } finally {
                    executor.semaphore.release()
                }
                return
            }

            21 -> {
                val processor = first as SurfaceProcessor
                val entry = second as SurfaceOutputEntry
                val executor = processor.glExecutor
                val listener = EventCallback(1, processor, entry)
                // The executor and listener are stored under entry.lock, and the pending-close
                // flag is read in the same locked block. The flag is therefore read at the same
                // moment the listener became visible.
                val hasPendingCloseRequest = synchronized(entry.lock) {
                    entry.executor = executor
                    entry.eventListener = listener
                    entry.hasPendingCloseRequest
                }
                if (hasPendingCloseRequest) {
                    // A close requested before the listener existed is replayed here, outside the
                    // lock.
                    entry.requestClose()
                }
                val surface: Surface = entry.surface
                val renderer: GlRenderer = processor.glRenderer
                // The renderer must be initialized and the call must be on its GL thread before
                // the output map is touched.
                renderer.checkInitialized(true)
                renderer.checkGlThread()
                val surfaces = renderer.outputSurfaces
                // A new surface is registered with the NO_OUTPUT_SURFACE placeholder, and an
                // existing mapping for the same surface is left as it is.
                if (!surfaces.containsKey(surface)) {
                    surfaces.put(surface, GlRenderer.NO_OUTPUT_SURFACE)
                }
                // The processor also records which surface belongs to this entry.
                processor.outputSurfaces.put(entry, surface)
                return
            }

            22 -> {
                val processor = first as SurfaceProcessor
                val request = second as SurfaceRequest
                // The input count goes up before the renderer checks, so it is raised even if a
                // check throws.
                processor.inputSurfaceCount++
                val renderer: GlRenderer = processor.glRenderer
                renderer.checkInitialized(true)
                renderer.checkGlThread()
                // The SurfaceTexture is bound to the renderer's external texture id. Its buffer
                // size follows the request, so a 1920x1080 request gives 1920x1080 buffers.
                val texture = SurfaceTexture(renderer.externalTextureId)
                val resolution: Size = request.resolution
                texture.setDefaultBufferSize(resolution.width, resolution.height)
                val surface = Surface(texture)
                // The release callback receives both the texture and the surface, and it is given
                // the processor's GL executor.
                request.provideSurface(surface, processor.glExecutor, SurfaceReleaseCallback(processor, texture, surface))
                // Frame-available events reach the processor on its GL handler.
                texture.setOnFrameAvailableListener(processor, processor.glHandler)
                return
            }

            23 -> {
                val entry = first as SurfaceOutputEntry
                ((second as AtomicReference<*>).get() as EventConsumer).accept(OutputEvent(entry))
                return
            }

            24 -> {
                (first as IntentHandler).handle(second as Intent)
                return
            }

            25 -> {
                val loader = first as ValueLoader
                val source = second as TaskCompletionSource<Any?>
                try {
                    // The loader's value or exception completes the task. Unlike kind 17, nothing
                    // is rethrown.
                    source.setResult(loader.load())
                } catch (e: Exception) {
                    source.setException(e)
                }
                return
            }

            26 -> {
                (first as TypefaceCallback).onTypefaceLoaded(second as Typeface)
                return
            }

            27 -> {
                val appName = first as String
                val source = second as TaskCompletionSource<Any?>
                try {
                    // If the app lookup throws, the task fails. An IllegalStateException from
                    // delete is ignored, and the task still completes with null.
                    val app = AppRegistry.getInstance(appName)
                    try {
                        app.delete()
                    } catch (ignored: IllegalStateException) {
                    }
                    source.setResult(null)
                } catch (e: Exception) {
                    source.setException(e)
                }
                return
            }

            28 -> {
                val intent = first as Intent
                val latch = second as CountDownLatch
                // The intent and latch are passed on together, so the latch's counting happens
                // inside that executor.
                FlutterFirebaseMessagingBackgroundService.flutterBackgroundExecutor.executeDartCallbackInBackgroundIsolate(intent, latch)
                return
            }
        }
        // Kinds outside 0..28 land here: first is the surface and second is a stack trace captured
        // earlier.
        val self = first as DeferrableSurface
        val stackTrace = second as String
        try {
            // get blocks until the termination future completes, which may stall the calling
            // thread.
            self.terminationFuture.get()
            // decrementAndGet gives the new total, so three live surfaces are reported as two
            // after this one terminates.
            self.printGlobalDebugCounts(DeferrableSurface.totalCount.decrementAndGet(), DeferrableSurface.usedCount.get(), "Surface terminated")
        } catch (e: Exception) {
            // A failure is logged with that captured trace and then rethrown as
            // IllegalArgumentException, inside the lock on self.lock.
            CameraLogger.error("DeferrableSurface", "Unexpected surface termination for $self\nStack Trace:\n$stackTrace")
            synchronized(self.lock) {
                throw IllegalArgumentException(
                    String.format(
                        "DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.",
                        self,
                        self.closed,
                        self.useCount
                    ), e
                )
            }
        }
    }
}
