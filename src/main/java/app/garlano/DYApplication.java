/*
 * Application subclass whose onCreate runs the Flutter base setup, then initializes NetworkUtils
 * and after it DYRepository with the application context.
 */
package app.garlano;

import app.renrelin.drivebyinventory.database.DYRepository;
import app.renrelin.drivebyinventory.utils.NetworkUtils;

import io.flutter.app.FlutterApplication;

public class DYApplication extends FlutterApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        NetworkUtils.initialize(getApplicationContext());
        DYRepository.initialize(getApplicationContext());
    }
}
