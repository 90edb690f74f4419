package app.renrelin.drivebyinventory.utils;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Class for broadcasting information messages to the Flutter side.
 */
public class NativeToFlutterLogUtils {

    /**
     * we will provide an instance to our singleton.
     */
    private final static NativeToFlutterLogUtils instance = new NativeToFlutterLogUtils();

    /**
     * Used to broadcast messages to the flutter layer
     */
    private LocalBroadcastManager localBroadcastManager;

    /**
     * S3 extended action
     */
    public String S3_SERVICE_RESULT = "s3_intent_result";

    /**
     * These fields are public and not final, so changing them changes the action and extra key
     * used by sendLogDriveByToS3. Every action here carries its message in the "data" extra.
     */
    public String S3_SERVICE_MESSAGE = "data";

    private NativeToFlutterLogUtils() {
    }

    /**
     * Get the instance
     *
     * @return instance
     */
    public static NativeToFlutterLogUtils getInstance() {
        return instance;
    }

    /**
     * initialize the broadcast manager
     */
    public void initBroadcasts(Context applicationContext) {
        // This must run before any send method. Until then localBroadcastManager is null and every
        // send throws NullPointerException.
        localBroadcastManager = LocalBroadcastManager.getInstance(applicationContext);
    }

    /**
     * Send the log message from the native side to the flutter side, prefixed with "DRIVE_BY:".
     */
    public void sendLogDriveByToS3(String message) {
        // This goes to the S3_SERVICE_RESULT action, not driveby_intent_result, so receivers of
        // sendLogDriveBy never see these messages.
        sendLogToS3("DRIVE_BY:" + message);
    }

    /**
     * Send the log message from the native side to the flutter side.
     */
    private void sendLogToS3(String message) {
        Intent intent = new Intent(S3_SERVICE_RESULT);
        intent.putExtra(S3_SERVICE_MESSAGE, message);
        sendResult(intent);
    }

    /**
     * Send the log message from the native side to the flutter side.
     */
    public void sendLogTcp(String message) {
        Intent intent = new Intent("tcp_intent_result");
        intent.putExtra("data", message);
        sendResult(intent);
    }

    /**
     * Send the drive by log message from the native side to the flutter side.
     */
    public void sendLogDriveBy(String message) {
        Intent intent = new Intent("driveby_intent_result");
        intent.putExtra("data", message);
        sendResult(intent);
    }

    /**
     * Send the tags log message from the native side to the flutter side.
     */
    public void sendLogTags(String message) {
        Intent intent = new Intent("tags_intent_result");
        intent.putExtra("data", message);
        sendResult(intent);
    }

    /**
     * Send the LLRP log message from the native side to the flutter side.
     */
    public void sendLogRfid(String message) {
        Intent intent = new Intent("llrp_intent_result");
        intent.putExtra("data", message);
        sendResult(intent);
    }

    private void sendResult(Intent intent) {
        // Delivery reaches only receivers registered in this app's process for the same action
        // string.
        localBroadcastManager.sendBroadcast(intent);
    }
}
