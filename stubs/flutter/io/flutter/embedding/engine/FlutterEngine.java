/*
 * Stand-in for the Flutter engine (no registry here serves the Flutter embedding): holds the
 * DartExecutor through which the Dart side and the app's channels meet.
 */
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {

    private final DartExecutor dartExecutor = new DartExecutor();

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
