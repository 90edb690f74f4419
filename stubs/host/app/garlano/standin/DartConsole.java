/*
 * Host stand-in: the start of the app here and a console that plays the Dart side. It starts the
 * device and back-end stand-ins on 127.0.0.1, points the app at them, and brings the app up under
 * Robolectric as Android does (DYApplication, then MainActivity created, started, resumed). It
 * also does the Android system's part that Robolectric leaves out: intents the app starts services
 * with are delivered to them, and the main looper runs in step with real time.
 * Commands, one a line on standard input:
 *   METHOD {json}           call METHOD on flutter/AndroidChannel with the object's values
 *   listen CHANNEL          print the events of an event channel
 *   cancel CHANNEL          end that stream
 *   wait SECONDS            let the app run
 *   network on|off          set the device's connectivity and send CONNECTIVITY_ACTION
 * End of input stops the app. Android log lines go to standard error.
 */
package app.garlano.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import app.garlano.MainActivity;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DartConsole {

    private static final String END = "\u0004";
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;
    private long lastPump = System.currentTimeMillis();

    public static void main(String[] args) throws Exception {
        System.setProperty("rfid.reader.host", "127.0.0.1");
        System.setProperty("gps.host", "127.0.0.1");
        try (LlrpReader reader = new LlrpReader(5084, "stubs/tags.txt");
             GpsReceiver gps = new GpsReceiver(7000, "stubs/gps.nmea");
             ApiServer api = new ApiServer(8080, "stubs/equipment.json")) {
            System.out.println("stand-ins: reader 127.0.0.1:5084, GPS 127.0.0.1:7000, API http://127.0.0.1:8080/");
            JUnitCore.runClasses(DartConsole.class);
        }
        System.exit(0);
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.err;
        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread stdin = new Thread(() -> {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    input.add(line);
                }
            } catch (Exception ignored) {
            }
            input.add(END);
        });
        stdin.setDaemon(true);
        stdin.start();

        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        DartExecutor dart = activity.get().getFlutterEngine().getDartExecutor();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        System.out.println("app started");

        for (String line = next(input); !END.equals(line); line = next(input)) {
            String[] words = line.trim().split("\\s+", 2);
            String argument = words.length > 1 ? words[1].trim() : "";
            if (words[0].isEmpty() || words[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            switch (words[0]) {
                case "wait":
                    long end = System.currentTimeMillis() + (long) (Double.parseDouble(argument) * 1000);
                    while (System.currentTimeMillis() < end) {
                        pump(app);
                    }
                    break;
                case "listen":
                    boolean listening = dart.listen(argument, null, new EventChannel.EventSink() {
                        public void success(Object event) {
                            System.out.println(argument + ": " + event);
                        }

                        public void error(String code, String message, Object details) {
                            System.out.println(argument + ": error " + code + " " + message + " " + details);
                        }
                    });
                    if (!listening) {
                        System.out.println(argument + ": no such stream");
                    }
                    break;
                case "cancel":
                    dart.cancel(argument, null);
                    break;
                case "network":
                    shadowOf(connectivity).setActiveNetworkInfo("on".equals(argument) ? network : null);
                    app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                    break;
                default:
                    call(dart, words[0], argument);
            }
            pump(app);
        }
        activity.pause().stop().destroy();
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        System.out.println("app stopped");
    }

    /**
     * The next command; the app runs on while the console waits for one.
     */
    private String next(BlockingQueue<String> input) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        String line;
        while ((line = input.poll(20, TimeUnit.MILLISECONDS)) == null) {
            pump(app);
        }
        return line;
    }

    private static void call(DartExecutor dart, String method, String json) {
        Map<String, Object> arguments = new HashMap<>();
        if (!json.isEmpty()) {
            for (Map.Entry<String, JsonElement> entry : new Gson().fromJson(json, JsonObject.class).entrySet()) {
                arguments.put(entry.getKey(), codecValue(entry.getValue()));
            }
        }
        dart.invokeMethod("flutter/AndroidChannel", method, arguments, new MethodChannel.Result() {
            public void success(Object result) {
                System.out.println(method + " -> " + result);
            }

            public void error(String code, String message, Object details) {
                System.out.println(method + " -> error " + code + " " + message + " " + details);
            }

            public void notImplemented() {
                System.out.println(method + " -> not implemented");
            }
        });
    }

    /**
     * As Flutter's codec delivers a JSON value: String, Integer for whole numbers, Double, Boolean.
     */
    private static Object codecValue(JsonElement value) {
        if (value.isJsonNull()) {
            return null;
        }
        if (!value.isJsonPrimitive()) {
            return value.toString();
        }
        JsonPrimitive primitive = value.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            double number = primitive.getAsDouble();
            return number == Math.rint(number) && Math.abs(number) <= Integer.MAX_VALUE ? (Object) (int) number : number;
        }
        return primitive.getAsString();
    }

    /**
     * Moves the main looper's clock on by the real time passed, delivers the service intents the
     * app sent, and ends services that stopped themselves.
     */
    private void pump(Application app) {
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - lastPump)));
        lastPump = now;
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            deliver(intent);
        }
        services.values().removeIf(service -> {
            if (shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                return true;
            }
            return false;
        });
        try {
            Thread.sleep(20);
        } catch (InterruptedException ignored) {
        }
    }

    @SuppressWarnings("unchecked")
    private void deliver(Intent intent) {
        try {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            ServiceController<? extends Service> service = services.computeIfAbsent(type,
                    key -> Robolectric.buildService(type, intent).create());
            service.withIntent(intent).startCommand(0, ++startId);
        } catch (ClassNotFoundException e) {
            System.out.println("no service " + intent.getComponent());
        }
    }
}
