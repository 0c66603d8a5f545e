/*
 * Runs client-side SwitchRunnable kinds one at a time through run. Each test sets up the objects a
 * kind acts on and afterwards checks their state, the log or the callbacks. The kinds cover bundle
 * storage in memory and in SQLite, stream header logging and close handling, connectivity
 * listeners, network reachability, failing tasks, permit-bounded executors and callback delivery.
 */
package app.dispatch;

import static core.OnlineState.*;
import static org.junit.Assert.*;
import static remote.StreamStatus.*;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.util.Log;
import bundle.*;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.protobuf.Empty;
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService;
import java.util.*;
import java.util.concurrent.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;
import platform.*;
import remote.*;
import rpc.*;
import store.*;
import timestamp.Timestamp;
import util.*;

@RunWith(RobolectricTestRunner.class)
public class ClientKindsTest {
    /**
     * Builds and runs one SwitchRunnable on the calling thread; exceptions from the kind propagate
     * to the test.
     */
    static void run(int kind, Object first, Object second) {
        new SwitchRunnable(kind, first, second).run();
    }

    /**
     * record(7, 500) ends up stored as 7 seconds and 500 nanoseconds, as the later query shows.
     */
    static BundleRecord record(long s, int n) {
        return new BundleRecord("b", 1, new SnapshotVersion(new Timestamp(n, s)), 3, 40);
    }

    @Test
    public void bundlesKeepLatestPerId() {
        var map = new HashMap<Object, Object>();
        var db = new Database();
        var memory = new BundleStore(new StoreTarget(4, map), new BundleWriter());
        var later = record(7, 500);
        // Makes the same two saves against a map-backed store and a SQLite-backed one: an older
        // record for id b, then a later one.
        for (var store : List.of(memory, new BundleStore(new StoreTarget(0, db), new BundleWriter()))) {
            run(4, store, record(1, 0));
            run(4, store, later);
        }
        // The second save for id b replaces the first in both stores, leaving one map entry and
        // one table row.
        assertEquals(Map.of("b", later), map);
        assertEquals(1, DatabaseUtils.queryNumEntries(db.db, "bundles"));
        assertEquals("7 500", DatabaseUtils.stringForQuery(db.db,
                "SELECT create_time_seconds||' '||create_time_nanos FROM bundles", null));
        var message = Empty.getDefaultInstance();
        // Kind 5 hands the message to the store's writer, which keeps it in messages.
        run(5, memory, message);
        assertEquals(List.of(message), memory.writer.messages);
        db.db.close();
    }

    @Test
    public void logsOnlyWhitelistedHeaders() {
        // Debug logging must be on for the header line to be written at all.
        ShadowLog.setLoggable(Logger.TAG, Log.DEBUG);
        var adapter = new StreamAdapter(new Stream(Open));
        run(12, adapter, new Headers(Map.of("date", "now", "via", "1")));
        run(12, adapter, new Headers(Map.of()));
        var logs = ShadowLog.getLogsForTag(Logger.TAG);
        // Only date is logged and via is dropped, while empty headers log nothing, so exactly one
        // line appears.
        assertTrue(logs.size() == 1 && logs.get(0).msg.endsWith("Stream received headers: {date=now}"));
    }

    @Test
    public void serverClosesStartedStream() {
        // Both status codes move an open stream to Error.
        for (int code : new int[] {0, 14}) {
            var stream = new Stream(Open);
            run(13, new StreamAdapter(stream), new CallStatus(code));
            assertEquals(Error, stream.state);
        }
        var logs = ShadowLog.getLogsForTag(Logger.TAG); // debug off
        // With debug logging off, exactly one line is logged across the two closes, at WARN level.
        assertTrue(logs.size() == 1 && logs.get(0).type == Log.WARN);
        var idle = new Stream(Initial);
        // A stream that never started fails an assertion and keeps its state.
        assertThrows(AssertionError.class, () -> run(13, new StreamAdapter(idle), new CallStatus(0)));
        assertEquals(Initial, idle.state);
    }

    @Test
    public void unregistersCallbackAndReceiver() {
        var app = RuntimeEnvironment.getApplication();
        var registry = new ConnectivityRegistry(app);
        // listen returns a Runnable that unregisters. Running it at once must leave no network
        // callback and no connectivity receiver registered.
        registry.listen(new ReachabilityCallback()).run();
        registry.listen(new ReachabilityReceiver()).run();
        assertTrue(Shadows.shadowOf(registry.connectivityManager).getNetworkCallbacks().isEmpty());
        assertFalse(Shadows.shadowOf(app).hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
    }

    @Test
    public void reachabilityRestartsOnContradiction() {
        for (var state : List.of(OFFLINE, ONLINE)) {
            var s = new RemoteStore(new Stream(Open), new Stream(Open));
            s.onlineStateTracker.state = state;
            // Both backoffs start at 9, so a reset shows up as the two zeros in 00.
            s.writeStream.backoffMs = s.watchStream.backoffMs = 9;
            // For OFFLINE, a reachable network resets the state to UNKNOWN and both backoffs to 0,
            // with networkEnabled true, giving UNKNOWN 00 true. ONLINE is left as ONLINE 99 true.
            run(16, s, NetworkStatus.REACHABLE);
            assertEquals(state == OFFLINE ? "UNKNOWN 00 true" : "ONLINE 99 true", s.onlineStateTracker.state
                    + " " + s.writeStream.backoffMs + s.watchStream.backoffMs + " " + s.networkEnabled);
        }
    }

    @Test
    public void failuresFailTheTask() {
        TaskCompletionSource<Object> called = new TaskCompletionSource<>(), loaded = new TaskCompletionSource<>();
        var e = new Exception();
        // Kind 17 fails the task with the callable's exception and also rethrows it wrapped in a
        // RuntimeException.
        assertSame(e, assertThrows(RuntimeException.class,
                () -> run(17, called, (Callable<Object>) () -> { throw e; })).getCause());
        assertSame(e, called.getTask().getException());
        // Kind 25 only fails the task; nothing is thrown to the caller.
        run(25, (ValueLoader) () -> { throw new IllegalStateException(); }, loaded);
        assertTrue(loaded.getTask().getException() instanceof IllegalStateException);
    }

    @Test(timeout = 10000)
    public void executorsReleaseTheirPermits() throws Exception {
        var done = new CountDownLatch(12);
        var bounded = new BoundedExecutor(2);
        var limited = new LimitedExecutor(2, Runnable::run);
        // Runs six tasks through each of two executors limited to two permits. The latch reaches
        // zero only if every finished task gives its permit back; otherwise the timeout fails the
        // test.
        for (int i = 0; i < 6; i++) {
            bounded.execute(done::countDown);
            limited.execute(done::countDown);
        }
        done.await();
        var queue = new TaskQueue(Runnable::run);
        long[] seen = {System.currentTimeMillis(), 0};
        // lastStartTime is read from inside the task, so it is set before the task starts, and it
        // cannot be earlier than the time taken just before.
        queue.execute(() -> seen[1] = queue.lastStartTime);
        assertTrue(seen[1] >= seen[0]);
    }

    @Test
    public void callbacksAreReached() {
        var intent = new Intent("push");
        var latch = new CountDownLatch(1);
        // Kind 28 puts the intent on the background executor's message list and counts the latch
        // down.
        run(28, intent, latch);
        assertEquals(0, latch.getCount());
        assertTrue(FlutterFirebaseMessagingBackgroundService.flutterBackgroundExecutor.messages.contains(intent));
        var got = new ArrayList<Object>();
        run(6, new ResultHolder(got::add), "result");
        // A holder without a callback drops the result, so x never reaches got.
        run(6, new ResultHolder(null), "x");
        run(24, (IntentHandler) got::add, intent);
        run(26, (TypefaceCallback) got::add, Typeface.DEFAULT);
        assertEquals(List.of("result", intent, Typeface.DEFAULT), got);
    }
}
