/*
 * Robolectric tests of several library types: parcel round trips for ActivityResult,
 * IntentSenderRequest and Timestamp, Timestamp's range checks and ordering, executor providers
 * picking their qualifier's executor, and DispatchFunction's kinds.
 */
package timestamp;

import static org.junit.Assert.*;

import activityresult.ActivityResult;
import activityresult.IntentSenderRequest;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Binder;
import android.os.Parcel;
import android.os.Parcelable;
import app.denver.printer.DispatchFunction;
import java.lang.annotation.Annotation;
import java.util.*;
import java.util.concurrent.Executor;
import com.google.firebase.annotations.concurrent.*;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Qualified;
import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    private static <T> T roundTrip(Parcelable p, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        p.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T read = creator.createFromParcel(parcel);
        // Nothing left unread means the creator reads exactly the fields writeToParcel wrote,
        // after the rewind to position 0.
        assertEquals(0, parcel.dataAvail());
        parcel.recycle();
        return read;
    }

    @Test
    public void parcelCreatorsReadWhatWasWritten() {
        // -1 and 0 are Activity.RESULT_OK and RESULT_CANCELED, which toString names.
        ActivityResult ok = (ActivityResult) roundTrip(new ActivityResult(new Intent("go").putExtra("n", 7), -1), ActivityResult.CREATOR);
        assertEquals(7, ok.getData().getIntExtra("n", 0));
        assertTrue(ok.toString().startsWith("ActivityResult{resultCode=RESULT_OK, data=Intent {"));
        assertEquals("ActivityResult{resultCode=RESULT_CANCELED, data=null}",
                roundTrip(new ActivityResult(null, 0), ActivityResult.CREATOR).toString());

        IntentSender sender = new IntentSender(new Binder());
        IntentSenderRequest with = roundTrip(new IntentSenderRequest(sender, new Intent("fill"), 3, 1), IntentSenderRequest.CREATOR);
        assertEquals(sender, with.getIntentSender());
        assertEquals("fill", with.getFillInIntent().getAction());
        assertEquals(List.of(3, 1), List.of(with.getFlagsMask(), with.getFlagsValues()));
        assertNull(roundTrip(new IntentSenderRequest(sender, null, 0, 0), IntentSenderRequest.CREATOR).getFillInIntent());
    }

    @Test
    public void timestampsFromDatesRangeOrderParcel() {
        // Arguments are nanos then seconds; -1500 ms is -2 s plus 500000000 ns, so nanos never go
        // negative, and 1500 ms is 1 s plus 500000000 ns.
        assertEquals(new Timestamp(500000000, -2), new Timestamp(new Date(-1500)));
        assertEquals(new Timestamp(500000000, 1), new Timestamp(new Date(1500)));
        new Timestamp(999999999, 253402300799L);
        new Timestamp(0, -62135596800L);
        // Nanos outside 0..999999999 and seconds one beyond either accepted end are rejected.
        for (long[] bad : new long[][]{{1000000000, 0}, {-1, 0}, {0, 253402300800L}, {0, -62135596801L}})
            assertThrows(IllegalArgumentException.class, () -> new Timestamp((int) bad[0], bad[1]));

        Timestamp t = new Timestamp(5, 1);
        // Seconds compare first: (5,1) is before (0,2) though its nanos are larger; with equal
        // seconds, nanos 5 beat 4.
        assertTrue(t.compareTo(new Timestamp(0, 2)) < 0);
        assertTrue(t.compareTo(new Timestamp(4, 1)) > 0);
        Timestamp back = roundTrip(t, Timestamp.CREATOR);
        assertEquals(List.of(t, t.hashCode()), List.of(back, back.hashCode()));
    }

    @Test
    public void executorProvidersRunWorkOnTheirQualifiersExecutor() {
        List<String> ran = new ArrayList<>();
        Map<Qualified<?>, Executor> executors = new HashMap<>();
        for (Class<?> q : List.of(Background.class, Blocking.class, Lightweight.class, UiThread.class))
            executors.put(new Qualified<>(q.asSubclass(Annotation.class), Executor.class),
                    work -> { ran.add(q.getSimpleName()); work.run(); });
        ComponentContainer container = new ComponentContainer() {
            // Qualified compares qualifier and type, so any other request finds no entry and gets
            // null.
            public <T> T get(Qualified<T> type) { return type.getType().cast(executors.get(type)); }
        };
        for (var provider : List.of(ExecutorProvider.BACKGROUND, ExecutorProvider.LIGHTWEIGHT, ExecutorProvider.BLOCKING, ExecutorProvider.UI_THREAD))
            ((ExecutorCoroutineDispatcher) provider.create(container)).getExecutor().execute(() -> ran.add("work"));
        assertEquals(List.of("Background", "work", "Lightweight", "work", "Blocking", "work", "UiThread", "work"), ran);
    }

    @Test
    public void dispatchFunctionKinds() {
        long start = System.nanoTime();
        assertSame(core.Done.INSTANCE, new DispatchFunction(0).invoke(20L));
        // At least 20 ms passed for the 20L request.
        assertTrue(System.nanoTime() - start >= 20_000_000);
        // With the interrupt flag already set, the 10 000 ms request ends in InterruptedException.
        Thread.currentThread().interrupt();
        assertThrows(InterruptedException.class, () -> new DispatchFunction(0).invoke(10_000L));

        DispatchFunction hex = new DispatchFunction(1);
        // Two lowercase hex digits from the unsigned byte: -1 is 255, ff, and 10 pads to 0a.
        assertEquals(List.of("ff", "0a"), List.of(hex.invoke((byte) -1), hex.invoke((byte) 10)));

        jobs.JobElement job = new jobs.JobElement() {};
        // Kind 2 hands back a JobElement itself and gives null for any other ContextElement.
        assertSame(job, new DispatchFunction(2).invoke(job));
        assertNull(new DispatchFunction(2).invoke(new coroutine.ContextElement() {}));
    }
}
