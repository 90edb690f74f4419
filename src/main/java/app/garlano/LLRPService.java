/*
 * Android foreground service that runs an RFIDReaderConnector. onCreate promotes the service to
 * the foreground with notification id 11. Each start command then stops the service, sets the
 * connector's updated flag, or, for a null intent or any other action, initializes the connector
 * and starts a cleanup every 10 seconds on the Handler. Progress is written to logcat and sent to
 * the Flutter side through NativeToFlutterLogUtils. The static connected flag and the lazily built
 * getInstance object are the state shared beyond one instance.
 */
package app.garlano;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.renrelin.drivebyinventory.utils.NativeToFlutterLogUtils;
import app.renrelin.llrp.RFIDReaderConnector;

public class LLRPService extends Service {

    public static final String SERVICE_RESULT = "llrp_intent_result";
    public static final String SERVICE_MESSAGE = "data";
    public static LLRPService mInstance;

    final String TAG = "LLRPService";
    /**
     * Takes the Looper of the thread that constructs the service. The cleanup loop runs on it, and
     * stopService clears everything queued on it.
     */
    final Handler handler = new Handler();
    /**
     * Static, so it is shared by every instance. It is set true when a connect attempt starts, and
     * set false if init throws or when stopService finds a connector.
     */
    static boolean connected;

    private LocalBroadcastManager localBroadcastManager;

    RFIDReaderConnector readerConnector;

    public String rfidReaderConfig;

    /**
     * Builds an instance with new when mInstance is null. onCreate here never assigns mInstance,
     * so this object is not the one the system started, which is why readConnectorProcess copies
     * its connector onto it.
     */
    public static LLRPService getInstance() {
        if (mInstance == null) {
            mInstance = new LLRPService();
        }
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both branches call startForeground with id 11. Only the API 26+ branch gets a
        // channel-backed notification from NotificationUtils, whose channel code needs that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(11, new NotificationUtils().startMyOwnForeground(this, "Dynamic yard is running in background for RFID Reader"));
            localBroadcastManager = LocalBroadcastManager.getInstance(this);
        } else {
            localBroadcastManager = LocalBroadcastManager.getInstance(this);
            startForeground(11, new Notification());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Because of START_REDELIVER_INTENT, a restart after the process is killed delivers the
        // last intent again and repeats its action, for example another connect attempt.
        if (intent != null && intent.getAction() != null && intent.getAction().equals("STOP")) {
            stopService();
        } else if (intent != null && intent.getAction() != null && intent.getAction().equals("RESTART")) {
            restartService();
        } else {
            readConnectorProcess();
        }
        // After the process is killed, the system restarts the service and redelivers the last
        // intent.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Only stores the JSON text. getRfidReaderConfig returns the same reference unchanged.
     */
    public void loadRfidReaderConfig(String rfidConfigJson) {

        rfidReaderConfig = rfidConfigJson;

    }

    public String getRfidReaderConfig() {

        return rfidReaderConfig;

    }

    /**
     * Reports "not initialized" until the first connect start command has created a connector.
     */
    public String getRFIDStatus() {
        if (readerConnector != null) {
            return readerConnector.getStatus();
        }

        return "not initialized";
    }

    private void sendResult(String message) {
        NativeToFlutterLogUtils.getInstance().sendLogRfid(message);
    }

    /**
     * The connector is created only once, so later start commands call init again on the same
     * object. Each call posts its own repeating cleanup runnable, in addition to any already
     * queued. If init throws, connected becomes false, but the cleanup loop is still scheduled.
     */
    private void readConnectorProcess() {
        connected = true;
        Log.i(TAG, "Starting LLRP service handler again");
        Log.i(TAG, "Starting LLRP 1");
        sendResult("Starting LLRP service handler again");
        if (readerConnector == null) {
            readerConnector = new RFIDReaderConnector();
            // Lets status calls made through getInstance see the connector owned by this running
            // service.
            getInstance().readerConnector = readerConnector;
            Log.i(TAG, "new connector");
            sendResult("new connector");
        }

        try {
            readerConnector.init();
            Log.i(TAG, "start connector");
            sendResult("start connector");
        } catch (Exception e) {
            Log.i(TAG, "catch part");
            sendResult("catch part");
            connected = false;
            // String.valueOf turns a null exception message into "null" text before logging.
            Log.i(TAG, String.valueOf(e.getMessage()));
        }

        // Reposts itself every 10 seconds until stopService removes it. Cleanup errors are caught,
        // so one failure does not end the loop.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                try {
                    readerConnector.cleanup();
                    Log.i(TAG, "start tag cleanup");
                    sendResult("start tag cleanup");
                } catch (Exception e) {
                    Log.i(TAG, "start tag cleanup exception catch");
                    sendResult("start tag cleanup exception catch");
                }

                handler.postDelayed(this, 10000);
            }
        }, 10000);

    }

    /**
     * The connector is retired and connected cleared only if a connector exists. Pending handler
     * work, including the cleanup loop, is removed in every case before stopSelf.
     */
    public void stopService() {
        Log.i(TAG, "Stopping LLRP service");
        sendResult("Stopping LLRP service");
        if (readerConnector != null) {
            connected = false;
            readerConnector.setRetire(true);
            Log.i(TAG, "Stopping LLRP 2");
            sendResult("Stopping LLRP 2");
        }
        // A null token removes every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null);
        stopSelf();
    }

    /**
     * Only raises the connector's updated flag. Nothing is re-initialized or rescheduled here, and
     * nothing happens before a connector exists.
     */
    public void restartService() {
        Log.i(TAG, "Restarting LLRP service");
        sendResult("Restarting LLRP service");
        if (readerConnector != null) {
            readerConnector.setUpdated(true);
            Log.i(TAG, "Restarting LLRP 2");
            sendResult("Restarting LLRP 2");
        }

    }

}
