/*
 * Tests creating, deleting and describing registered apps under Robolectric. init, delete and
 * diagnostics wrap each runnable with a TaskCompletionSource or Result and return what it
 * produced. init joins its worker and delete runs inline, so results can be read at once.
 * deleteApps removes both names used here after every test, so the next test's init of a name is
 * not refused as a duplicate. An unknown name only fails its task, so teardown goes on.
 */
package timestamp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import app.denver.printer.PrintTask;
import app.dispatch.SwitchRunnable;
import com.google.android.gms.tasks.*;
import firebaseapp.AppOptions;
import firebasecore.*;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import plugin.Result;

@RunWith(RobolectricTestRunner.class)
public class FirebaseAppTest {
    static final String DEFAULT = "[DEFAULT]";

    static void onWorker(Runnable job) throws Exception {
        Thread worker = new Thread(job);
        worker.start();
        worker.join();
    }

    // Runs kind 3 off the main thread, as Tasks.await requires.
    static Task<?> init(String name, String apiKey) throws Exception {
        TaskCompletionSource<?> done = new TaskCompletionSource<>();
        // By field: apiKey, appId, senderId, projectId, authDomain, databaseUrl, storageBucket,
        // trackingId; initializeDescribesAppAndStoresAuthDomain expects all but authDomain back in
        // AppOptions.
        OptionsMessage options = new OptionsMessage(apiKey, "id", "sender", "proj", "auth", "db", "bucket", "ga");
        onWorker(new PrintTask(new CorePlugin(RuntimeEnvironment.getApplication()), options, name, done));
        // The tests read getResult and getException at once, which needs PrintTask to settle done
        // before the worker ends.
        return done.getTask();
    }

    static Task<?> delete(String name) {
        TaskCompletionSource<?> done = new TaskCompletionSource<>();
        // Runs on the calling thread; a name that is not registered fails the task with
        // IllegalStateException rather than throwing.
        new SwitchRunnable(27, name, done).run();
        return done.getTask();
    }

    // Kind 10 runs on a worker; its reply arrives through kind 11 only once the UI thread runs.
    static String diagnostics() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        Object[] reply = new Object[1];
        onWorker(new SwitchRunnable(10, activity, new Result() {
            public void success(Object result) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                reply[0] = result;
            }

            public void error(String code, String message, Object details) {
                fail(message);
            }
        }));
        // Still null after the worker ended, so the reply was posted to the main looper, not
        // delivered on the worker.
        assertNull(reply[0]);
        shadowOf(Looper.getMainLooper()).idle();
        return String.valueOf(reply[0]);
    }

    /**
     * Matches a map's toString in this key order, and a null Boolean prints as null; records(true,
     * true, false) gives {memoryUserRecord=true, diskUserRecord=true, cryptoKeyset=false}.
     */
    static String records(Boolean memory, Boolean disk, Boolean crypto) {
        return "{memoryUserRecord=" + memory + ", diskUserRecord=" + disk + ", cryptoKeyset=" + crypto + "}";
    }

    @After
    public void deleteApps() {
        delete(DEFAULT);
        delete("app");
    }

    @Test
    public void initializeDescribesAppAndStoresAuthDomain() throws Exception {
        AppOptions options = new AppOptions("id", "key", "db", "ga", "sender", "bucket", "proj");
        assertEquals(new InitializeResponse("app", options), init("app", "key").getResult());
        assertEquals("auth", CorePlugin.customAuthDomains.get("app"));
    }

    @Test
    public void initializeWithoutApiKeyFails() throws Exception {
        assertEquals("ApiKey must be set.", init("app", null).getException().getMessage());
    }

    @Test
    public void nameUsedTwiceIsRefused() throws Exception {
        init("app", "key");
        assertTrue(init("app", "key").getException() instanceof IllegalStateException);
    }

    @Test
    public void persistenceKeyDiffersByName() throws Exception {
        init("app", "key");
        init(DEFAULT, "key");
        assertNotEquals(AppRegistry.getInstance().getPersistenceKey(), AppRegistry.getInstance("app").getPersistenceKey());
    }

    @Test
    public void diagnosticsReportStoredUserRecord() throws Exception {
        init(DEFAULT, "key");
        assertEquals(records(false, false, false), diagnostics());
        // The preferences file is named from the default app's persistence key; commit writes it
        // before diagnostics runs again.
        String store = "com.google.firebase.auth.api.Store." + AppRegistry.getInstance().getPersistenceKey();
        RuntimeEnvironment.getApplication().getSharedPreferences(store, 0).edit()
                .putString("com.google.firebase.auth.FIREBASE_USER", "{}").commit();
        assertEquals(records(true, true, false), diagnostics());
    }

    @Test
    public void diagnosticsWithoutDefaultAppAreNull() throws Exception {
        // With no default app every flag is null, not false.
        assertEquals(records(null, null, null), diagnostics());
    }

    @Test
    public void deleteRemovesApp() throws Exception {
        init("app", "key");
        assertNull(delete("app").getResult());
        assertThrows(IllegalStateException.class, () -> AppRegistry.getInstance("app"));
    }

    @Test
    public void deleteUnknownNameFails() {
        assertTrue(delete("none").getException() instanceof IllegalStateException);
    }
}
