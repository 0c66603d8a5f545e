/*
 * Checks three PrintTask kinds against a Firestore instance whose backend setUp seeds with an
 * items collection of three documents (n = 1, 2 and 6) and a named query all that points at it.
 * Kind 4 answers a named query through a Reply, kind 5 answers an aggregate query through a Reply,
 * and kind 10 completes a TaskCompletionSource with aggregation results. Kinds 4 and 5 block on
 * their task, so they run on a worker thread while the test thread drives the main looper. Kind 10
 * runs inline, and the looper is idled afterwards.
 */
package app.denver.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.firestore.AggregateField;
import com.google.firebase.firestore.AggregateFieldList;
import com.google.firebase.firestore.AggregateQuery;
import com.google.firebase.firestore.FieldPath;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;
import firestorecore.Client;
import firestorecore.ClientHost;
import firestorecore.QueryModel;
import io.flutter.plugins.firebase.firestore.AggregateQueryResponse;
import io.flutter.plugins.firebase.firestore.AggregateSource;
import io.flutter.plugins.firebase.firestore.AggregateType;
import io.flutter.plugins.firebase.firestore.FirestorePigeonFirebaseApp;
import io.flutter.plugins.firebase.firestore.FlutterFirebaseFirestorePlugin;
import io.flutter.plugins.firebase.firestore.PigeonGetOptions;
import io.flutter.plugins.firebase.firestore.Result;
import io.flutter.plugins.firebase.firestore.ServerTimestampBehavior;
import io.flutter.plugins.firebase.firestore.Source;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import remote.RemoteConnection;

@RunWith(RobolectricTestRunner.class)
public class FirestoreTest {
    /**
     * Three documents give count 3, sum 1 + 2 + 6 = 9 and average 9 / 3 = 3, the numbers the
     * aggregate tests expect.
     */
    static final List<Map<String, Object>> DOCS = List.of(Map.of("n", 1), Map.of("n", 2), Map.of("n", 6));
    final FirestorePigeonFirebaseApp app = new FirestorePigeonFirebaseApp("app");
    FirebaseFirestore firestore;

    /**
     * Keeps the last success value or error; if both are null, no answer arrived.
     */
    static class Reply implements Result {
        Object value;
        Throwable error;

        public void success(Object value) { this.value = value; }

        public void error(Throwable error) { this.error = error; }
    }

    @Before
    public void setUp() {
        firestore = FlutterFirebaseFirestorePlugin.getFirestoreFromPigeon(app);
        firestore.backend.collections.put("items", DOCS);
        firestore.backend.namedQueries.put("all", "items");
    }

    // Tasks.await refuses the main thread: the task runs on a worker while main-looper listeners run here.
    static Reply onWorker(Reply reply, PrintTask task) throws InterruptedException {
        Thread worker = new Thread(task);
        worker.start();
        // Alternates draining the main looper with a short join, so work posted to main during the
        // worker's wait still runs. The join also makes the worker's writes to the Reply visible
        // on this thread.
        while (worker.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            worker.join(5);
        }
        return reply;
    }

    Reply namedQuery(String name) throws InterruptedException {
        Reply reply = new Reply();
        // Kind 4 with a server source and no server timestamp behaviour; the name decides which
        // query runs.
        return onWorker(reply, new PrintTask(app, name, reply, new PigeonGetOptions(Source.SERVER, ServerTimestampBehavior.NONE), 4));
    }

    @Test
    public void namedQueryListsDocumentsOrReportsUnknownName() throws Exception {
        // The named query all resolves to items, so its answer is the seeded documents. An unknown
        // name is reported through error rather than thrown.
        assertEquals(DOCS, namedQuery("all").value);
        assertTrue(namedQuery("none").error.getMessage().startsWith("Named query has not been found"));
    }

    static AggregateField sum(String field) { return new AggregateField.SumAggregateField(FieldPath.fromDotSeparatedPath(field), "sum"); }

    static AggregateField average(String field) { return new AggregateField.AverageAggregateField(FieldPath.fromDotSeparatedPath(field), "average"); }

    static io.flutter.plugins.firebase.firestore.AggregateQuery request(AggregateType type, String field) {
        return new io.flutter.plugins.firebase.firestore.AggregateQuery(type, field);
    }

    Reply aggregate(AggregateSource source) throws InterruptedException {
        // Requests and fields line up by position: count, sum of n, average of n, and average of
        // x, a field no document has.
        AggregateFieldList fields = new AggregateFieldList(List.of(new AggregateField.CountAggregateField(), sum("n"), average("n"), average("x")));
        List<io.flutter.plugins.firebase.firestore.AggregateQuery> requests = List.of(request(AggregateType.COUNT, null),
                request(AggregateType.SUM, "n"), request(AggregateType.AVERAGE, "n"), request(AggregateType.AVERAGE, "x"));
        Reply reply = new Reply();
        return onWorker(reply, new PrintTask(new AggregateQuery(new Query(firestore, new QueryModel("items")), fields), source, requests, reply, 5));
    }

    @Test
    public void aggregateQueryFromServerOrNoSource() throws Exception {
        List<Double> values = new ArrayList<>();
        for (Object response : (List<?>) aggregate(AggregateSource.SERVER).value) values.add(((AggregateQueryResponse) response).value);
        // Expects 3, 9 and 3 from the seeded n values; the average over the absent field x comes
        // back null.
        assertEquals(Arrays.asList(3.0, 9.0, 3.0, null), values);
        // With no source given, the task reports a NullPointerException through the Reply instead
        // of throwing.
        assertTrue(aggregate(null).error instanceof NullPointerException);
    }

    TaskCompletionSource<Object> aggregation(ClientHost host) {
        TaskCompletionSource<Object> result = new TaskCompletionSource<>();
        // Two count fields plus a sum; the duplicate count checks that results are mapped back by
        // alias.
        new PrintTask(host, new QueryModel("items"), new AggregateFieldList(List.of(new AggregateField.CountAggregateField(), sum("n"), new AggregateField.CountAggregateField())), result, 10).run();
        // Idled once, so anything the task posted to the main looper runs before the result is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    @Test
    public void aggregationRpcMapsServerAliasesBackOrIsUnavailable() {
        // Aliases [count, sum_n, count] go out as aggregate_1 and aggregate_2; results come back under count and sum_n.
        assertEquals(Map.of("count", 3L, "sum_n", 9.0), aggregation(firestore.host).getTask().getResult());
        // A ClientHost over a RemoteConnection built with false and null fails the task with
        // UNAVAILABLE.
        Exception error = aggregation(new ClientHost(new Client(new RemoteConnection(false, null)))).getTask().getException();
        assertEquals(FirebaseFirestoreException.Code.UNAVAILABLE, ((FirebaseFirestoreException) error).getCode());
    }
}
