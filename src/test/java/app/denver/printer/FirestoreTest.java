package app.denver.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.a_2;
import com.google.firebase.firestore.b_2;
import com.google.firebase.firestore.c_2;
import com.google.firebase.firestore.d0_2;
import com.google.firebase.firestore.e_2;
import com.google.firebase.firestore.g0_2;
import com.google.firebase.firestore.u_2;
import firestorecore.Client;
import firestorecore.ClientHost;
import firestorecore.QueryModel;
import io.flutter.plugins.firebase.auth.s_2;
import io.flutter.plugins.firebase.firestore.B_2;
import io.flutter.plugins.firebase.firestore.ServerTimestampBehavior;
import io.flutter.plugins.firebase.firestore.i;
import io.flutter.plugins.firebase.firestore.k_2;
import io.flutter.plugins.firebase.firestore.l_2;
import io.flutter.plugins.firebase.firestore.m_2;
import io.flutter.plugins.firebase.firestore.n_2;
import io.flutter.plugins.firebase.firestore.t_2;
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
    static final List<Map<String, Object>> DOCS = List.of(Map.of("n", 1), Map.of("n", 2), Map.of("n", 6));
    final t_2 app = new t_2("app");
    FirebaseFirestore firestore;

    static class Reply implements s_2 {
        Object value;
        Throwable error;

        public void d(Object value) { this.value = value; }

        public void b(Throwable error) { this.error = error; }
    }

    @Before
    public void setUp() {
        firestore = i.a(app);
        firestore.backend.collections.put("items", DOCS);
        firestore.backend.namedQueries.put("all", "items");
    }

    // Tasks.await refuses the main thread: the task runs on a worker while main-looper listeners run here.
    static Reply onWorker(Reply reply, PrintTask task) throws InterruptedException {
        Thread worker = new Thread(task);
        worker.start();
        while (worker.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            worker.join(5);
        }
        return reply;
    }

    Reply namedQuery(String name) throws InterruptedException {
        Reply reply = new Reply();
        return onWorker(reply, new PrintTask(app, name, reply, new B_2(m_2.SERVER, ServerTimestampBehavior.NONE), 4));
    }

    @Test
    public void namedQueryListsDocumentsOrReportsUnknownName() throws Exception {
        assertEquals(DOCS, namedQuery("all").value);
        assertTrue(namedQuery("none").error.getMessage().startsWith("Named query has not been found"));
    }

    Reply aggregate(m_2 source) throws InterruptedException {
        d0_2 fields = new d0_2(List.of(new b_2(), new c_2(u_2.a("n"), "sum"), new a_2(u_2.a("n"), "average"), new a_2(u_2.a("x"), "average")));
        List<k_2> requests = List.of(new k_2(n_2.COUNT, null), new k_2(n_2.SUM, "n"), new k_2(n_2.AVERAGE, "n"), new k_2(n_2.AVERAGE, "x"));
        Reply reply = new Reply();
        return onWorker(reply, new PrintTask(new e_2(new g0_2(firestore, new QueryModel("items")), fields), source, requests, reply, 5));
    }

    @Test
    public void aggregateQueryFromServerOrNoSource() throws Exception {
        List<Double> values = new ArrayList<>();
        for (Object response : (List<?>) aggregate(m_2.SERVER).value) values.add(((l_2) response).c);
        assertEquals(Arrays.asList(3.0, 9.0, 3.0, null), values);
        assertTrue(aggregate(null).error instanceof NullPointerException);
    }

    TaskCompletionSource<Object> aggregation(ClientHost host) {
        TaskCompletionSource<Object> result = new TaskCompletionSource<>();
        new PrintTask(host, new QueryModel("items"), new d0_2(List.of(new b_2(), new c_2(u_2.a("n"), "sum"), new b_2())), result, 10).run();
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    @Test
    public void aggregationRpcMapsServerAliasesBackOrIsUnavailable() {
        // Aliases [count, sum_n, count] go out as aggregate_1 and aggregate_2; results come back under count and sum_n.
        assertEquals(Map.of("count", 3L, "sum_n", 9.0), aggregation(firestore.host).getTask().getResult());
        Exception error = aggregation(new ClientHost(new Client(new RemoteConnection(false, null)))).getTask().getException();
        assertEquals(FirebaseFirestoreException.Code.UNAVAILABLE, ((FirebaseFirestoreException) error).getCode());
    }
}
