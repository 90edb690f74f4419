package app.garlano;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import app.renrelin.drivebyinventory.services.DriveByProcessorService;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * The Dart side's part in the tests: starts the app as Android does and calls its channels.
 */
public class DartSide {
    static final String CHANNEL = "flutter/AndroidChannel";
    static final int READER_PORT = freePort();
    static final int GPS_PORT = freePort();
    /** ApiServerClient rewrites 8001 in the prefix, so the port must not hold it. */
    static final int API_PORT = Stream.generate(DartSide::freePort).filter(port -> !String.valueOf(port).contains("8001")).findFirst().get();
    /**
     * The back-end base URL that loadYard hands to the app.
     */
    static final String API_PREFIX = "http://127.0.0.1:" + API_PORT + "/mobile/";
    /**
     * userId u-7 and vehicleId truck-3 reappear in posted drive-by messages as switcher_driver and
     * switcher_vehicle_id.
     */
    static final String HEADERS = "{\"contentType\":\"application/json\",\"deviceId\":\"dev-1\","
            + "\"userId\":\"u-7\",\"vehicleId\":\"truck-3\",\"authToken\":\"token\"}";

    static {
        // Runs in the static initializer after the port fields above are chosen, because static
        // initializers run in textual order; every DartSide in the JVM therefore sees the same
        // ports.
        System.setProperty("rfid.reader.host", "127.0.0.1");
        System.setProperty("rfid.reader.port", String.valueOf(READER_PORT));
        System.setProperty("gps.host", "127.0.0.1");
        System.setProperty("gps.port", String.valueOf(GPS_PORT));
    }

    final ActivityController<MainActivity> controller;
    final MainActivity activity;
    final DartExecutor dart;
    final Application app;
    /**
     * One controller per service class, kept across runServices calls, so later intents for a
     * service reach the instance created first.
     */
    final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();

    /**
     * A new app process: the services' static instances start afresh, then the app starts.
     */
    public DartSide() {
        // Clearing the static instances makes each DartSide start its services anew rather than
        // reuse those of an earlier test.
        LLRPService.mInstance = null;
        TCPConnectorService.mInstance = null;
        DriveByProcessorService.mInstance = null;
        // setup() drives the activity through create, start, postCreate, resume and visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        dart = activity.getFlutterEngine().getDartExecutor();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The system's part: delivers the intents the app started services with; returns their actions.
     */
    @SuppressWarnings("unchecked")
    public List<String> runServices() throws ClassNotFoundException {
        List<String> delivered = new ArrayList<>();
        // getNextStartedService removes and returns the oldest recorded start, so the loop ends
        // once every pending intent is delivered, including intents started during the loop.
        for (Intent next = shadowOf(app).getNextStartedService(); next != null; next = shadowOf(app).getNextStartedService()) {
            Intent intent = next;
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // create() runs only the first time a class is seen. startCommand's start id is the
            // intent's 1-based position in this batch; for example, the third intent gets 3.
            services.computeIfAbsent(type, key -> Robolectric.buildService(type, intent).create())
                    .withIntent(intent).startCommand(0, delivered.size() + 1);
            delivered.add(type.getSimpleName() + " " + intent.getAction());
        }
        return delivered;
    }

    /**
     * Calls METHOD with key/value pairs and runs the main looper; returns what Result got, or "no answer".
     */
    public Object call(String method, Object... keyValues) {
        Map<String, Object> args = new HashMap<>();
        // keyValues must alternate a String key and its value; an odd count would index past the
        // end.
        for (int i = 0; i < keyValues.length; i += 2) {
            args.put((String) keyValues[i], keyValues[i + 1]);
        }
        // A one-element array lets the callbacks write the answer; if none fires before idle
        // returns, "no answer" is returned.
        Object[] answer = {"no answer"};
        dart.invokeMethod(CHANNEL, method, args, new MethodChannel.Result() {
            public void success(Object result) { answer[0] = result; }
            public void error(String code, String message, Object details) { answer[0] = "error " + code; }
            public void notImplemented() { answer[0] = "not implemented"; }
        });
        // Replies posted to the main looper run here, so a reply given on the main thread is in
        // answer by the time this returns.
        idle();
        return answer[0];
    }

    /**
     * Listens to a stream; its events are gathered in the list returned.
     */
    public List<Object> listen(String channel) {
        List<Object> events = new ArrayList<>();
        // The list is returned live and keeps growing as events arrive after the call.
        dart.listen(channel, null, new EventChannel.EventSink() {
            public void success(Object event) { synchronized (events) { events.add(event); } }
            public void error(String code, String message, Object details) { events.add("error " + code); }
        });
        idle();
        return events;
    }

    /**
     * Runs the main looper until the condition holds; fails after the given seconds.
     */
    public static void waitFor(String what, int seconds, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            // Each round first runs queued main-looper work and then tests the condition, so a
            // condition met at the deadline still passes; the sleep lets background threads make
            // progress.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(100);
        }
    }

    static int freePort() {
        // Port 0 asks the system for a free port; the socket closes when the try ends, leaving the
        // port free for the app or ApiServer to bind.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void idle() {
        // Runs the work now queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
