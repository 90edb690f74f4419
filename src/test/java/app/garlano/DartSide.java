package app.garlano;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;

/**
 * The Dart side's part in the tests: starts the app as Android does and calls its channels.
 */
class DartSide {
    static final String CHANNEL = "flutter/AndroidChannel";

    final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    final DartExecutor dart = activity.getFlutterEngine().getDartExecutor();

    /**
     * Calls METHOD with key/value pairs and runs the main looper; returns what Result got.
     */
    Object call(String method, Object... keyValues) {
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            args.put((String) keyValues[i], keyValues[i + 1]);
        }
        Object[] answer = {null};
        dart.invokeMethod(CHANNEL, method, args, new MethodChannel.Result() {
            public void success(Object result) { answer[0] = result; }
            public void error(String code, String message, Object details) { answer[0] = "error " + code; }
            public void notImplemented() { answer[0] = "not implemented"; }
        });
        idle();
        return answer[0];
    }

    /**
     * Listens to a stream; its events are gathered in the list returned.
     */
    List<Object> listen(String channel) {
        List<Object> events = new ArrayList<>();
        dart.listen(channel, null, new EventChannel.EventSink() {
            public void success(Object event) { synchronized (events) { events.add(event); } }
            public void error(String code, String message, Object details) { events.add("error " + code); }
        });
        idle();
        return events;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
