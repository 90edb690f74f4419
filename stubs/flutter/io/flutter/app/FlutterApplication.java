/*
 * Stand-in for the Flutter engine (no registry here serves the Flutter embedding): the
 * Application that a Flutter app's own Application extends.
 */
package io.flutter.app;

import android.app.Application;

public class FlutterApplication extends Application {
}
