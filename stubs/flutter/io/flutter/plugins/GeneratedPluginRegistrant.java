/*
 * Stand-in for the Flutter engine (no registry here serves the Flutter embedding): registers the
 * app's Flutter plugins with the engine. This app has none.
 */
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {

    public static void registerWith(FlutterEngine flutterEngine) {
    }
}
