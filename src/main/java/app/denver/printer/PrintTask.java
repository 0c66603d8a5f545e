/*
 * Runs one of several unrelated jobs chosen by kind, reading up to four untyped slots that are
 * cast for each kind. Kinds 0 and 1 call the activity's print methods and post the outcome to the
 * UI thread; kind 2 delivers an error code, message and details to a method result. Kind 3
 * initializes a Firebase app and blocks until it is ready. Kinds 4 and 5 run Firestore named and
 * aggregate queries for the Flutter plugin. Kinds 6 to 9 release a camera session or forward
 * capture events, and any other kind builds and sends a Firestore aggregation request. Kinds that
 * block in Tasks.await cannot run on the main thread, where that call throws.
 */
package app.denver.printer;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Looper;

import androidx.camera.core.impl.DeferrableSurface;
import androidx.camera.core.impl.utils.executor.CameraXExecutors;
import androidx.camera.core.impl.utils.futures.FutureCallback;

import calls.CallHolder;

import callbacks.FailureRunnable;

import camera.CameraController;
import camera.CaptureCallbackForwarder;

import channel.MethodResult;

import collections.MapFactory;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.AggregateField;
import com.google.firebase.firestore.AggregateFieldList;
import com.google.firebase.firestore.AggregateQuerySnapshot;
import com.google.firebase.firestore.FieldPath;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;
import com.google.firebase.storage.FailureListener;
import com.google.firebase.storage.SuccessListener;
import com.google.protobuf.G_2;

import common.ManagedSurface;
import common.ProtoSerializer;
import common.TaskStep;

import core.KeyValue;

import dk.galvatra.tracker.MainActivity;

import timestamp.AppRegistry;
import firebaseapp.AppOptions;

import firebasecore.CorePlugin;
import firebasecore.InitializeAppTask;
import firebasecore.InitializeResponse;
import firebasecore.OptionsMessage;

import firestorecore.ClientHost;
import firestorecore.QueryModel;
import firestorecore.QueryTarget;

import firestoreproto.AggregationProto;
import firestoreproto.AggregationQueryProto;
import firestoreproto.AggregationRequestProto;
import firestoreproto.AggregationResponseProto;
import firestoreproto.AvgProto;
import firestoreproto.CountProto;
import firestoreproto.FieldReferenceProto;
import firestoreproto.FirestoreRpc;
import firestoreproto.QueryTargetProto;
import firestoreproto.StructuredQueryProto;
import firestoreproto.SumProto;

import futures.CombinedFuture;
import futures.FutureUtils;

import io.flutter.plugins.firebase.core.FlutterFirebasePlugin;
import io.flutter.plugins.firebase.firestore.AggregateQueryResponse;
import io.flutter.plugins.firebase.firestore.AggregateSource;
import io.flutter.plugins.firebase.firestore.AggregateType;
import io.flutter.plugins.firebase.firestore.FirestorePigeonFirebaseApp;
import io.flutter.plugins.firebase.firestore.FlutterFirebaseFirestorePlugin;
import io.flutter.plugins.firebase.firestore.PigeonGetOptions;
import io.flutter.plugins.firebase.firestore.Result;
import io.flutter.plugins.firebase.firestore.utils.PigeonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeoutException;

import marshal.ProtoMarshaller;

import pending.PendingFuture;

import remote.Datastore;
import remote.RemoteConnection;
import remote.RequestCallback;
import remote.RpcChannel;

import rpcbuild.MethodBuilder;

import rpctype.MethodKind;

import session.CameraSession;

/**
 * The fields first to fourth hold objects whose meaning depends on kind. run() casts each slot to
 * the type its kind expects, so a mismatched object fails with ClassCastException only when the
 * task runs.
 */
public final class PrintTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    /**
     * Stores the slots in argument order, with kind last. Nothing checks that the slots fit the
     * kind.
     */
    public PrintTask(Object first, Object second, Object third, Object fourth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    /**
     * Builds a kind 3 task. appName goes in second and options in third, which matches the casts
     * in run().
     */
    public PrintTask(CorePlugin plugin, OptionsMessage options, String appName, TaskCompletionSource completion) {
        this.kind = 3;
        this.first = plugin;
        this.third = options;
        this.second = appName;
        this.fourth = completion;
    }

    /**
     * Builds a kind 2 error task: the exception goes in first, code in second, details in third
     * and the result in fourth.
     */
    public PrintTask(MethodResult result, String code, Exception exception, Map details) {
        this.kind = 2;
        this.fourth = result;
        this.second = code;
        this.first = exception;
        this.third = details;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MainActivity activity = (MainActivity) this.first;
                String data = (String) this.second;
                String template = (String) this.third;
                MethodResult result = (MethodResult) this.fourth;
                try {
                    // The success callback is posted only after sendToPrinter returns without
                    // throwing. Any exception instead posts a FailureRunnable carrying that error.
                    activity.sendToPrinter(data, template);
                    activity.runOnUiThread(new CallbackTask(result, 0));
                    return;
                } catch (Exception sendError) {
                    activity.runOnUiThread(new FailureRunnable(result, sendError));
                    return;
                }
            case 1:
                MainActivity printActivity = (MainActivity) this.first;
                String printData = (String) this.second;
                Object job = this.third;
                MethodResult printResult = (MethodResult) this.fourth;
                try {
                    // print() runs on the current thread. Success is handed to the UI thread as
                    // CallbackTask kind 1, and failure as a kind 2 PrintTask.
                    printActivity.connectionFactory.print(job, printData);
                    printActivity.runOnUiThread(new CallbackTask(printResult, 1));
                    return;
                } catch (Exception error) {
                    // Timeout and cancellation are matched on the cause when there is one. For
                    // example, a PrintException wrapping a TimeoutException yields DENVER_TIMEOUT.
                    // The first two codes are matched on the thrown error itself.
                    Throwable unwrapped = error.getCause() != null ? error.getCause() : error;
                    String errorCode;
                    // Order matters. IllegalArgumentException is tested first, then
                    // PrinterBusyException, an IllegalStateException subtype, before the cause
                    // checks. So a busy error whose cause is a timeout still reports
                    // DENVER_PRINT_BUSY.
                    if (error instanceof IllegalArgumentException) errorCode = "DENVER_INVALID_JOB";
                    else if (error instanceof PrinterBusyException) errorCode = "DENVER_PRINT_BUSY";
                    else if (unwrapped instanceof TimeoutException) errorCode = "DENVER_TIMEOUT";
                    else if (unwrapped instanceof CancellationException) errorCode = "DENVER_CANCELLED";
                    else errorCode = "DENVER_PRINT_ERROR";
                    // Only a PrintException can report that the job may already have reached the
                    // printer; every other error reports false.
                    boolean mayHavePrinted = error instanceof PrintException
                            ? ((PrintException) error).mayHavePrinted
                            : false;
                    // The details map holds one entry, mayHavePrinted, which is sent along with
                    // the error.
                    Map details = MapFactory.fromPair(new KeyValue("mayHavePrinted", mayHavePrinted));
                    printActivity.runOnUiThread(new PrintTask(printResult, errorCode, error, details));
                    return;
                }
            case 2:
                MethodResult errorResult = (MethodResult) this.fourth;
                String code = (String) this.second;
                Exception exception = (Exception) this.first;
                Map errorDetails = (Map) this.third;
                // Passes details, code and the exception's message in that order; if the message
                // is null, null is passed.
                errorResult.error(errorDetails, code, exception.getMessage());
                return;
            case 3:
                CorePlugin plugin = (CorePlugin) this.first;
                OptionsMessage options = (OptionsMessage) this.third;
                String appName = (String) this.second;
                TaskCompletionSource completion = (TaskCompletionSource) this.fourth;
                try {
                    String apiKey = options.apiKey;
                    // checkNotEmpty throws on a null or empty key or id. The catch below hands
                    // that exception to completion.
                    Preconditions.checkNotEmpty(apiKey, "ApiKey must be set.");
                    String appId = options.appId;
                    Preconditions.checkNotEmpty(appId, "ApplicationId must be set.");
                    String senderId = options.senderId;
                    String databaseUrl = options.databaseUrl;
                    String projectId = options.projectId;
                    String storageBucket = options.storageBucket;
                    String trackingId = options.trackingId;
                    // The other options may be null; only apiKey and appId are checked.
                    AppOptions appOptions = new AppOptions(appId, apiKey, databaseUrl, trackingId, senderId, storageBucket, projectId);
                    try {
                        // Looper.prepare throws if this thread already has a Looper, so that
                        // failure is ignored and initialization continues.
                        Looper.prepare();
                    } catch (Exception ignored) {
                    }
                    String authDomain = options.authDomain;
                    // The custom auth domain is stored under the app name before the app is
                    // initialized. When there is none, any entry already stored for that name
                    // stays.
                    if (authDomain != null) {
                        CorePlugin.customAuthDomains.put(appName, authDomain);
                    }
                    AppRegistry app = AppRegistry.initialize(plugin.context, appOptions, appName);
                    TaskCompletionSource appSource = new TaskCompletionSource();
                    // InitializeAppTask runs on the shared cached pool with appSource. This thread
                    // blocks in Tasks.await until that source completes, and a failure there is
                    // thrown into the catch, which fails completion.
                    FlutterFirebasePlugin.cachedThreadPool.execute(new InitializeAppTask(plugin, app, appSource));
                    completion.setResult((InitializeResponse) Tasks.await(appSource.getTask()));
                    return;
                } catch (Exception initError) {
                    completion.setException(initError);
                    return;
                }
            case 4:
                FirestorePigeonFirebaseApp firestoreApp = (FirestorePigeonFirebaseApp) this.first;
                String queryName = (String) this.second;
                Result queryResult = (Result) this.third;
                PigeonGetOptions getOptions = (PigeonGetOptions) this.fourth;
                try {
                    // Blocks until the lookup finishes. A null query is reported as a
                    // NullPointerException error rather than thrown.
                    Query namedQuery = Tasks.await(FlutterFirebaseFirestorePlugin.getFirestoreFromPigeon(firestoreApp).getNamedQuery(queryName));
                    if (namedQuery == null) {
                        queryResult.error(new NullPointerException("Named query has not been found. Please check it has been loaded properly via loadBundle()."));
                        return;
                    }
                    // The fetch uses the source from getOptions, and the snapshot is converted
                    // with its server timestamp behaviour. Any failure, including one from await,
                    // goes to FirestoreRpc.reportError.
                    queryResult.success(PigeonParser.toPigeonQuerySnapshot(Tasks.await(namedQuery.get(PigeonParser.parsePigeonSource(getOptions.source))),
                            PigeonParser.parsePigeonServerTimestampBehavior(getOptions.serverTimestampBehavior)));
                    return;
                } catch (Exception queryError) {
                    FirestoreRpc.reportError(queryResult, queryError);
                    return;
                }
            case 5:
                com.google.firebase.firestore.AggregateQuery aggregateQuery = (com.google.firebase.firestore.AggregateQuery) this.first;
                AggregateSource aggregateSource = (AggregateSource) this.second;
                // Each Flutter request names a type and, for sum and average, a dotted field path.
                List<io.flutter.plugins.firebase.firestore.AggregateQuery> aggregateRequests = (List) this.third;
                Result aggregateResult = (Result) this.fourth;
                try {
                    // Only SERVER is handled. Any other source throws IllegalArgumentException,
                    // which the catch reports like any other query error.
                    switch (aggregateSource) {
                        case SERVER:
                            // A single get fetches the snapshot. The loop then reads each
                            // requested aggregate from it, keeping request order.
                            AggregateQuerySnapshot snapshot = Tasks.await(aggregateQuery.get(com.google.firebase.firestore.AggregateSource.SERVER));
                            ArrayList responses = new ArrayList();
                            for (io.flutter.plugins.firebase.firestore.AggregateQuery request : aggregateRequests) {
                                switch (request.type) {
                                    case COUNT: {
                                        // The count is sent as a double with no field; for
                                        // example, 12 documents becomes 12.0.
                                        Double count = (double) snapshot.getCount();
                                        AggregateQueryResponse countResponse = new AggregateQueryResponse();
                                        countResponse.setType(AggregateType.COUNT);
                                        countResponse.field = null;
                                        countResponse.value = count;
                                        responses.add(countResponse);
                                        continue;
                                    }
                                    case SUM: {
                                        Object sumValue = snapshot.get(new AggregateField.SumAggregateField(FieldPath.fromDotSeparatedPath(request.field), "sum"));
                                        // A missing sum fails the whole request: requireNonNull
                                        // throws NullPointerException and the catch reports it. A
                                        // missing average below is sent as null instead.
                                        Objects.requireNonNull(sumValue);
                                        Double sum = ((Number) sumValue).doubleValue();
                                        AggregateQueryResponse sumResponse = new AggregateQueryResponse();
                                        sumResponse.setType(AggregateType.SUM);
                                        sumResponse.field = request.field;
                                        sumResponse.value = sum;
                                        responses.add(sumResponse);
                                        continue;
                                    }
                                    case AVERAGE: {
                                        Number averageValue = (Number) snapshot.get(new AggregateField.AverageAggregateField(FieldPath.fromDotSeparatedPath(request.field), "average"));
                                        Double average = averageValue != null ? Double.valueOf(averageValue.doubleValue()) : null;
                                        AggregateQueryResponse averageResponse = new AggregateQueryResponse();
                                        averageResponse.setType(AggregateType.AVERAGE);
                                        averageResponse.field = request.field;
                                        averageResponse.value = average;
                                        responses.add(averageResponse);
                                        continue;
                                    }
                                    // Unknown types are skipped, so the response list can be
                                    // shorter than the request list.
                                    default:
                                        continue;
                                }
                            }
                            aggregateResult.success(responses);
                            return;
                        default:
                            throw new IllegalArgumentException("Unknown AggregateSource value: " + aggregateSource);
                    }
                } catch (Exception aggregateError) {
                    FirestoreRpc.reportError(aggregateResult, aggregateError);
                    return;
                }
            // Kind 6 removes the session from closingSessions, then starts its release.
            // surfaceCallback is attached to a future that combines the release with surface.terminationFuture.
            case 6:
                CameraController controller = (CameraController) this.first;
                CameraSession session = (CameraSession) this.second;
                DeferrableSurface surface = (ManagedSurface) this.third;
                FutureCallback surfaceCallback = (FutureCallback) this.fourth;
                controller.closingSessions.remove(session);
                PendingFuture release = controller.releaseSession(session);
                surface.close();
                ArrayList futures = new ArrayList<>(Arrays.asList(release, FutureUtils.nonCancelling(surface.terminationFuture)));
                CombinedFuture combined = new CombinedFuture(futures, false, CameraXExecutors.directExecutor());
                // The callback is added with the direct executor, so it runs on whichever thread
                // completes the combined future.
                combined.addCallback(surfaceCallback, CameraXExecutors.directExecutor());
                return;
            // Kinds 7 to 9 each forward one capture event unchanged to forwarder.callback. That
            // callback must be a CameraCaptureSession.CaptureCallback, or the cast fails.
            case 7:
                CaptureCallbackForwarder completedForwarder = (CaptureCallbackForwarder) this.first;
                CameraCaptureSession completedSession = (CameraCaptureSession) this.second;
                CaptureRequest completedRequest = (CaptureRequest) this.third;
                TotalCaptureResult totalCaptureResult = (TotalCaptureResult) this.fourth;
                ((CameraCaptureSession.CaptureCallback) completedForwarder.callback).onCaptureCompleted(completedSession, completedRequest, totalCaptureResult);
                return;
            case 8:
                CaptureCallbackForwarder progressForwarder = (CaptureCallbackForwarder) this.first;
                CameraCaptureSession progressSession = (CameraCaptureSession) this.second;
                CaptureRequest progressRequest = (CaptureRequest) this.third;
                CaptureResult captureResult = (CaptureResult) this.fourth;
                ((CameraCaptureSession.CaptureCallback) progressForwarder.callback).onCaptureProgressed(progressSession, progressRequest, captureResult);
                return;
            case 9:
                CaptureCallbackForwarder failedForwarder = (CaptureCallbackForwarder) this.first;
                CameraCaptureSession failedSession = (CameraCaptureSession) this.second;
                CaptureRequest failedRequest = (CaptureRequest) this.third;
                CaptureFailure captureFailure = (CaptureFailure) this.fourth;
                ((CameraCaptureSession.CaptureCallback) failedForwarder.callback).onCaptureFailed(failedSession, failedRequest, captureFailure);
                return;
            default:
                // Any kind not listed above builds and sends a Firestore aggregation query.
                // resultSource receives the outcome through the listeners at the end.
                ClientHost host = (ClientHost) this.first;
                QueryModel query = (QueryModel) this.second;
                ArrayList aggregations = (AggregateFieldList) this.third;
                TaskCompletionSource resultSource = (TaskCompletionSource) this.fourth;
                RemoteConnection connection = host.client.remote;
                Task task;
                // When the network cannot be used, the task fails at once with UNAVAILABLE and no
                // request is built.
                if (connection.canUseNetwork) {
                    Datastore datastore = connection.datastore;
                    ProtoSerializer serializer = datastore.serializer;
                    QueryTarget target;
                    // The target is built from the query's ordering once and cached on the query.
                    // Locking on the query stops concurrent calls from building it twice.
                    synchronized (query) {
                        if (query.cachedTarget == null) {
                            query.cachedTarget = query.buildTarget(query.ordering);
                        }
                        target = query.cachedTarget;
                    }
                    QueryTargetProto queryTarget = serializer.toQueryTarget(target);
                    HashMap aliases = new HashMap<>();
                    G_2 queryBuilder = AggregationQueryProto.newBuilder();
                    // The structured query from the serialized target is the base of the
                    // aggregation query.
                    StructuredQueryProto structuredQuery = queryTarget.getStructuredQuery();
                    queryBuilder.d();
                    AggregationQueryProto.setQuery((AggregationQueryProto) queryBuilder.b, structuredQuery);
                    ArrayList aggregationProtos = new ArrayList<>();
                    // Aliases are de-duplicated, with the first occurrence kept, and server
                    // aliases are numbered only over kept fields. For example, aliases a, b, a, c
                    // give aggregate_1 to a, aggregate_2 to b and aggregate_3 to c.
                    HashSet seenAliases = new HashSet<>();
                    int size = aggregations.size();
                    int index = 0;
                    int aliasNumber = 1;
                    while (index < size) {
                        Object item = aggregations.get(index);
                        index++;
                        AggregateField aggregateField = (AggregateField) item;
                        String alias = aggregateField.alias;
                        if (seenAliases.contains(alias)) {
                            continue;
                        }
                        seenAliases.add(alias);
                        int nextNumber = aliasNumber + 1;
                        String serverAlias = "aggregate_" + aliasNumber;
                        // aliases maps each server alias back to the caller's alias and is passed
                        // to the response step below.
                        aliases.put(serverAlias, alias);
                        G_2 aggregationBuilder = AggregationProto.newBuilder();
                        G_2 fieldBuilder = FieldReferenceProto.newBuilder();
                        String fieldPath = aggregateField.getFieldPath();
                        fieldBuilder.d();
                        FieldReferenceProto.setFieldPath((FieldReferenceProto) fieldBuilder.b, fieldPath);
                        FieldReferenceProto fieldReference = (FieldReferenceProto) fieldBuilder.b();
                        // Count takes no field; sum and average wrap the field reference built
                        // above.
                        if (aggregateField instanceof AggregateField.CountAggregateField) {
                            CountProto countProto = CountProto.getDefaultInstance();
                            aggregationBuilder.d();
                            AggregationProto.setCount((AggregationProto) aggregationBuilder.b, countProto);
                        } else if (aggregateField instanceof AggregateField.SumAggregateField) {
                            G_2 sumBuilder = SumProto.newBuilder();
                            sumBuilder.d();
                            SumProto.setField((SumProto) sumBuilder.b, fieldReference);
                            SumProto sumProto = (SumProto) sumBuilder.b();
                            aggregationBuilder.d();
                            AggregationProto.setSum((AggregationProto) aggregationBuilder.b, sumProto);
                        } else {
                            // Any other AggregateField subtype throws here, out of run(), before
                            // any request is sent or resultSource is touched.
                            if (!(aggregateField instanceof AggregateField.AverageAggregateField)) {
                                throw new RuntimeException("Unsupported aggregation");
                            }
                            G_2 avgBuilder = AvgProto.newBuilder();
                            avgBuilder.d();
                            AvgProto.setField((AvgProto) avgBuilder.b, fieldReference);
                            AvgProto avgProto = (AvgProto) avgBuilder.b();
                            aggregationBuilder.d();
                            AggregationProto.setAvg((AggregationProto) aggregationBuilder.b, avgProto);
                        }
                        aggregationBuilder.d();
                        AggregationProto.setAlias((AggregationProto) aggregationBuilder.b, serverAlias);
                        aggregationProtos.add((AggregationProto) aggregationBuilder.b());
                        // The counter only advances after a field is fully added, so skipped
                        // duplicates leave no gaps in the numbering.
                        aliasNumber = nextNumber;
                    }
                    queryBuilder.d();
                    AggregationQueryProto.addAllAggregations((AggregationQueryProto) queryBuilder.b, aggregationProtos);
                    AggregationQueryProto aggregationQuery = (AggregationQueryProto) queryBuilder.b();
                    G_2 requestBuilder = AggregationRequestProto.newBuilder();
                    // The request's parent comes from the serialized target, and its query is the
                    // aggregation query built above.
                    String parent = queryTarget.getParent();
                    requestBuilder.d();
                    AggregationRequestProto.setParent((AggregationRequestProto) requestBuilder.b, parent);
                    requestBuilder.d();
                    AggregationRequestProto.setQuery((AggregationRequestProto) requestBuilder.b, aggregationQuery);
                    RpcChannel channel = datastore.channel;
                    com.google.android.gms.common.api.internal.G_2 method = FirestoreRpc.aggregationMethod;
                    // Lazily builds the shared method descriptor with double-checked locking.
                    if (method == null) {
                        synchronized (FirestoreRpc.class) {
                            // Re-reading the static field inside the lock means a thread that lost
                            // the race uses the descriptor already built instead of building
                            // another.
                            method = FirestoreRpc.aggregationMethod;
                            if (method == null) {
                                MethodBuilder builder = com.google.android.gms.common.api.internal.G_2.d();
                                // The descriptor is server streaming. Its request and response
                                // marshallers are built from the default AggregationRequestProto
                                // and AggregationResponseProto instances.
                                builder.type = MethodKind.SERVER_STREAMING;
                                builder.fullName = com.google.android.gms.common.api.internal.G_2.c("google.firestore.v1.Firestore",
                                        "RunAggregationQuery");
                                builder.sampled = true;
                                AggregationRequestProto defaultRequest = AggregationRequestProto.getDefaultInstance();
                                builder.requestMarshaller = new ProtoMarshaller(defaultRequest);
                                AggregationResponseProto defaultResponse = AggregationResponseProto.getDefaultInstance();
                                builder.responseMarshaller = new ProtoMarshaller(defaultResponse);
                                method = builder.build();
                                FirestoreRpc.aggregationMethod = method;
                            }
                        }
                    }
                    AggregationRequestProto request = (AggregationRequestProto) requestBuilder.b();
                    TaskCompletionSource responseSource = new TaskCompletionSource<>();
                    // A step given the method descriptor is chained after callHolder.channelTask
                    // on the worker queue. A RequestCallback holding responseSource and the
                    // request is attached on the channel queue.
                    CallHolder callHolder = channel.callHolder;
                    ((Task) callHolder.channelTask).continueWithTask(callHolder.workerQueue.executor, new TaskStep(11, callHolder, method))
                            .addOnCompleteListener(channel.queue.executor, new RequestCallback(channel, responseSource, request, 2));
                    // The response task continues on the datastore worker queue, with a step given
                    // the datastore and the alias map.
                    task = responseSource.getTask().continueWith(datastore.workerQueue.executor, new TaskStep(10, datastore, aliases));
                } else {
                    task = Tasks.forException(new FirebaseFirestoreException("Failed to get result from server.", FirebaseFirestoreException.Code.UNAVAILABLE));
                }
                // Both branches end here, with success and failure forwarded to resultSource, so
                // the caller sees UNAVAILABLE the same way as a server error.
                task.addOnSuccessListener(new SuccessListener(resultSource, 1))
                        .addOnFailureListener(new FailureListener(resultSource, 1));
                return;
        }
    }
}
