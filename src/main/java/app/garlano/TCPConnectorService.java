/*
 * Runs as an Android foreground service that gets GPS fixes and feeds each one to
 * DeviceSpeedTracker, either from a live TCP source or by replaying a route from an app asset
 * file. onStartCommand picks the mode from the intent and, after a 5 s delay, starts either the
 * simulation thread or the connect thread. The connect thread keeps reopening a socket whenever
 * `connected` is false. Each new socket posts portReader, which starts a reader thread that splits
 * the byte stream into NMEA sentences and parses them into the shared gpsInfo. The `running` flag
 * ends every loop, and the reader clears `connected` when its socket ends so the connect loop
 * opens a new one.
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

import app.renrelin.drivebyinventory.core.GPSInfo;
import app.renrelin.drivebyinventory.core.Point;
import app.renrelin.drivebyinventory.core.Vector;
import app.renrelin.drivebyinventory.utils.NativeToFlutterLogUtils;
import app.renrelin.llrp.DeviceSpeedTracker;
import app.renrelin.llrp.GPSPointInfo;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * A Service that connects to the GPS over TCP (or simulates a route from an asset
 * file) and feeds the positions to the DeviceSpeedTracker.
 */
public class TCPConnectorService extends Service {

    public static final String TAG = "TCPConnectorService";
    public static final String SERVICE_MESSAGE = "data";
    public static final String SERVICE_RESULT = "tcp_intent_result";
    public static TCPConnectorService mInstance = null;
    /**
     * Static, so it is shared by every instance. The connect thread sets it and the reader
     * thread's cleanup clears it.
     */
    static boolean connected = false;
    /**
     * Integer.getInteger reads the "gps.port" system property and falls back to 7000 when it is
     * absent or not an integer.
     */
    final int tcpPort = Integer.getInteger("gps.port", 7000);
    final String gpsIpAddrss = System.getProperty("gps.host", "192.168.0.1");
    Thread connectThread;
    Thread readerThread;
    OutputStream outStream;
    InputStream inputStream;
    boolean running = false;
    /**
     * Set on each new connection. The reader sends it once, at the first '\r' it sees, and then
     * sets it to null.
     */
    String initMsg;
    GPSInfo gpsInfo = null;
    final String name = "gps";
    String simFile = null;
    boolean simulated = false;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the service, so
     * delayed tasks posted here run on that thread.
     */
    final Handler handler = new Handler();
    final Handler portReaderHandler = new Handler();
    private List<GpsSimData> routeList;
    Thread simThread;

    /**
     * Posted from the connect thread, so it runs on portReaderHandler's looper thread. It only
     * builds and starts the reader thread; the reading itself happens off that thread.
     */
    final Runnable portReader = new Runnable() {

        @Override
        public void run() {
            //Initialize the another background thread to read the data from port.
            initializeReaderThread();
            readerThread.start();
        }


    };

    /**
     * Returns mInstance, creating one with new on the first call while it is null.
     */
    public static TCPConnectorService getInstance() {
        if (mInstance == null)
            mInstance = new TCPConnectorService();
        return mInstance;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is used only through startService
        // intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null && intent.getAction().equals("STOP")) {
            // Clearing running is what ends the simulation, connect and reader loops. The
            // simulation and connect loops also end when their thread is interrupted.
            running = false;
            getInstance().simulated = false;
            stopSelf();
        } else if (intent != null && intent.getExtras() != null && intent.getExtras().get("simulate") != null && Objects.equals(intent.getExtras().get("simulate"), "YES") && intent.getExtras().get("simFile") != null) {

            getInstance().simulated = true;
            getInstance().simFile = String.valueOf(intent.getExtras().get("simFile"));
            simFile = String.valueOf(intent.getExtras().get("simFile"));
            gpsInfo = new GPSInfo(name);
            Log.i(TAG, "GPS device initialized : simulating gps ");
            sendResult("GPS device initialized : simulating gps ");
            // running is set before the delayed start, because the thread's loop exits at once if
            // it is false.
            running = true;
            handler.postDelayed(() -> {
                //Initialize the background thread that replays the simulated route.
                initializeSimThread();
                simThread.start();
            }, 5000);

        } else {

            getInstance().simulated = false;

            gpsInfo = new GPSInfo(name);
            Log.i(TAG, "GPS device initialized : ");
            sendResult("GPS device initialized : ");
            running = true;
            handler.postDelayed(() -> {
                //Initialize the background thread to read the data from port.
                initializeConnectThread();
                connectThread.start();
            }, 5000);

        }
        // If the system kills the service, it is restarted with the last intent redelivered, so
        // the same mode is chosen again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A service must call startForeground with a notification; id 12 identifies that
            // notification on both branches.
            startForeground(12,
                    new NotificationUtils().startMyOwnForeground(this, "Dynamic yard  is running in background to fetch the the details"));
            // Ask the system to create a Local Broadcast Manager
            localBroadcastManager = LocalBroadcastManager.getInstance(this);
        } else {
            // Ask the system to create a Local Broadcast Manager
            localBroadcastManager = LocalBroadcastManager.getInstance(this);
            startForeground(12, new Notification());
        }
    }

    /**
     * Only builds the thread; the caller must call start() on it.
     */
    public void initializeSimThread() {

        // Any previous thread is interrupted before a new one replaces it, which ends its loop.
        if (simThread != null) {
            try {
                simThread.interrupt();
            } catch (Exception e) {

            }
        }

        //Thread to replay the simulated route.
        simThread = new Thread(() -> {
            try {
                initiateSimulation();
            } catch (Exception e) {
                e.printStackTrace();
            }

        });
    }

    public String getTcpStatus() {

        // Simulation takes precedence over the connection state when building the status text.
        if (simulated) { // returns name of the file being simulated
            return "simulating: " + simFile;
        } else if (connected) {
            return "connected";
        } else
            return "not connected";
    }

    private void sendResult(String message) {
        // Forward status messages to the Flutter log.
        NativeToFlutterLogUtils.getInstance().sendLogTcp(message);

    }

    /**
     * Moves a point along the loaded route and feeds one synthetic RMC sentence per second through
     * gpsInfo, the same parser the TCP path uses.
     */
    public void initiateSimulation() {

        //Read the data from the route File and process the data.
        loadRoute();

        int index = 0;
        double delta = 0;

        while (running) {

            // A route with four or fewer points ends the simulation at once. This includes a
            // missing or unreadable asset, which leaves routeList empty.
            if (routeList == null || routeList.isEmpty() || routeList.size() <= 3) {
                break;
            }

            GpsSimData pt1 = routeList.get(index);
            GpsSimData pt2 = routeList.get(index + 1);
            Vector vector = new Vector(pt1.getLatLon(), pt2.getLatLon());

            // Position at distance delta from pt1 along the segment to pt2, in Vector's distance
            // units.
            Point pt = vector.getPointDistance(delta);
            String gpsData = formatGPRMC(pt, vector.getBearing());
            gpsInfo.parseSentence(gpsData);

            // Advance along the current segment for each one-second step
            delta = delta + 17.045454545454547;

            // Leftover distance carries into the next segment, for example a segment of length 10
            // with delta 17.05 gives delta 7.05 on the next segment. Only one segment is crossed
            // per step, even if the leftover exceeds the next segment's length.
            if (delta > vector.getDistance()) {
                delta = delta - vector.getDistance();
                index = index + 1;
                // Wraps to the route start when no next point remains. For example, with 5 points,
                // index 4 gives 4+1 >= 5, so index and delta reset to 0.
                if (index + 1 >= routeList.size()) {
                    index = 0;
                    delta = 0;
                }
            }

            GPSInfo gpsInfoClone = GPSInfo.clone(gpsInfo);
            GPSPointInfo gpsPointInfo = new GPSPointInfo(gpsInfoClone.getLatitude(), gpsInfoClone.getLongitude(), gpsInfoClone.getGpsTime().getTime(), gpsInfoClone.getSpeed() * 1.151, gpsInfoClone.getHeading());
            Log.i(TAG, "simulated lat/lon: " + gpsPointInfo.getLatitude() + ", " + gpsPointInfo.getLongitude() + "heading: " + gpsPointInfo.getHeading() + "speed: " + gpsPointInfo.getSpeed() + " time: " + gpsInfoClone.getGpsTime());

            DeviceSpeedTracker.getInstance().addGPSInfo(gpsPointInfo);
            try {
                // Sleep paces steps at one per second. An interrupt from initializeSimThread ends
                // the thread through the return.
                Thread.sleep(1000);
            } catch (Exception f) {
                return;
            }
        }
    }

    /**
     * Reads the asset named by simFile. Each line must hold latitude and longitude separated by a
     * comma and a space, and lines with fewer than two parts are skipped.
     */
    private void loadRoute() {

        routeList = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(this.getAssets().open(simFile)))) {
            String line;
            while ((line = reader.readLine()) != null) {

                String[] parts = line.split(", "); // Assuming values are comma-separated
                if (parts.length >= 2) {
                    // A non-numeric value throws inside GpsSimData, which the outer catch handles.
                    // Reading stops there, but points added earlier stay in routeList.
                    GpsSimData routePoint = new GpsSimData(parts[0], parts[1]);
                    routeList.add(routePoint);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error loading GPS Simulator data " + e);
            sendResult("Error loading GPS Simulator data ");


        }
    }

    /**
     * Builds an RMC-style sentence from the current local clock. The hemispheres are fixed to N
     * and W, the speed field is a constant, and pt == null leaves the latitude and longitude
     * fields empty.
     */
    String formatGPRMC(Point pt, double head) {
        Date now = new Date();
        // Milliseconds within the current second, taken from the epoch time modulo 1000.
        int mill = (int) ((now.getTime()) % 1000);
        String tod = String.format("%02d%02d%02d.%03d", now.getHours(), now.getMinutes(), now.getSeconds(), mill);
        // Date.getMonth is zero-based, hence +1. getYear counts from 1900, so % 100 gives the
        // two-digit year.
        String date = String.format("%02d%02d%02d", now.getDate(), now.getMonth() + 1, now.getYear() % 100);
        String lat = "";
        String lon = "";
        if (pt != null) {
            // Converts decimal degrees to degrees plus decimal minutes. For example, 41.1 gives
            // deg 41 and minutes 6.0, which is padded to "4106.00000".
            int deg = (int) pt.lat;
            double latf = pt.lat - deg;
            latf *= 60;
            lat = deg + "";
            if (latf < 10)
                lat += "0";
            lat += String.format(Locale.US, "%2.5f", latf);

            // Longitude is negated to a positive degree value for the W field. For example, -87.25
            // gives deg 87 and lonf (87.25 - 87) * 60 = 15.0, so "8715.00000".
            deg = (int) pt.lon;
            deg *= -1;
            double lonf = pt.lon;
            lonf = lonf * -1.0 - deg;
            lon = deg + "";
            lonf *= 60;
            if (lonf < 10)
                lon += "0";
            lon += String.format(Locale.US, "%2.5f", lonf);
        }
        return String.format(Locale.US, "$GPRMC,%s,A,%s,N,%s,W," + "%f," + "%3.5f,%s,", tod, lat, lon, 21.72440601020465, head, date);

    }

    /**
     * Initializes the thread for connecting the device port and creating input
     * stream object.
     */
    public void initializeConnectThread() {

        // Interrupting the old thread makes its sleep throw, and its loop returns.
        if (connectThread != null) {
            try {
                connectThread.interrupt();
            } catch (Exception e) {

            }
        }

        //Thread to read the data from port.
        connectThread = new Thread(() -> {
            try {
                initiatePortReader();
            } catch (Exception e) {
                e.printStackTrace();
            }

        });
    }

    /**
     * Checks every 5 s while running. When not connected, it opens a socket and hands the streams
     * to a fresh reader thread through portReader.
     */
    public void initiatePortReader() {

        //Keep trying to connect while the service is running
        while (running) {
            //Check whether the device is connected or not.
            if (!connected) {
                //Initialization of a socket with IP address of the device and the port.
                try {
                    Socket socket = new Socket(gpsIpAddrss, tcpPort);
                    // A read that waits 10 s with no data throws SocketTimeoutException. That ends
                    // startGPSReader through its outer catch, which closes the streams and clears
                    // connected.
                    socket.setSoTimeout(10000);
                    outStream = new BufferedOutputStream(socket.getOutputStream());
                    initMsg = "?WATCH={\"enable\":true, \"nmea\":true}\r";
                    inputStream = socket.getInputStream();
                    // Setting connected stops further connection attempts until the reader's
                    // cleanup clears it.
                    connected = true;
                    Log.i(TAG, " Connecting to port reader");
                    sendResult("Connecting to port reader ");
                    portReaderHandler.post(portReader);
                } catch (IOException e) {
                    Log.i(TAG, "Error on starting TCP Connector Thread. " + e.getMessage());
                    sendResult("Error on starting TCP Connector Thread. ");
                }
            }
            try {
                Log.i(TAG, "sleep the thread");
                sendResult("sleep the thread");
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                return;
            }
        }

    }

    /**
     * Initializes the thread for reading the data from the socket and converting
     * it to String.
     */
    public void initializeReaderThread() {

        if (readerThread != null) {
            try {
                readerThread.interrupt();
            } catch (Exception e) {

            }
        }

        //Thread to read the data from port.
        readerThread = new Thread(() -> {
            try {
                startGPSReader();
            } catch (Exception e) {
                e.printStackTrace();
            }

        });

    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Assembles sentences from '$' to '\r' across reads, because data persists between iterations.
     * It parses each sentence, forwards successful fixes, and, on stop, error or inactivity,
     * closes the streams and clears connected.
     */
    public void startGPSReader() {
        String data;
        byte[] buf = new byte[1024];
        int len;
        long lastTime = System.currentTimeMillis();

        System.out.println("GPS reader is started");
        sendResult("GPS reader is started");
        try {
            data = "";
            while (true) {
                //Check if the read thread wants to run
                if (!isRunning()) {
                    cleanup();
                    break;
                }
                //Zero the buffer
                for (int i = 0; i < 1024; i++)
                    buf[i] = 0;
                // At end of stream, read returns -1 at once, so the loop repeats until 10 s have
                // passed since the last data.
                len = inputStream.read(buf, 0, 1024);
                if (len > 0) {
                    lastTime = System.currentTimeMillis();
                    String t = new String(buf);
                    for (int i = 0; i < t.length(); i++) {
                        if (t.charAt(i) == 0)
                            break;
                        // '$' starts a new sentence and discards any partial text before it.
                        if (t.charAt(i) == '$')
                            data = "";
                        if (t.charAt(i) == '\r') {
                            // The watch request is sent only once per connection, one second after
                            // the first complete line arrives.
                            if (outStream != null && initMsg != null) {
                                Thread.sleep(1000);
                                System.out.println("Sending Init String: " + initMsg);
                                Log.i(TAG, "init Msg:" + initMsg);
                                sendResult(initMsg);
                                outStream.write(initMsg.getBytes());
                                outStream.flush();
                                Log.i(TAG, "output Stream: " + outStream.toString());
                                initMsg = null;
                            }
                            try {
                                // Only sentences for which parseSentence returns true produce a
                                // point. A parse exception is logged for that sentence alone, and
                                // reading continues.
                                if (gpsInfo.parseSentence(data)) {
                                    GPSInfo gpsInfoClone = GPSInfo.clone(gpsInfo);
                                    GPSPointInfo gpsPointInfo = new GPSPointInfo(gpsInfoClone.getLatitude(), gpsInfoClone.getLongitude(), gpsInfoClone.getGpsTime().getTime(), gpsInfoClone.getSpeed() * 1.151, gpsInfoClone.getHeading());
                                    Log.i(TAG, "lat/lon: " + gpsPointInfo.getLatitude() + ", " + gpsPointInfo.getLongitude() + "heading: " + gpsPointInfo.getHeading() + "speed: " + gpsPointInfo.getSpeed() + " time: " + gpsInfoClone.getGpsTime());

                                    sendResult("lat/lon: " + gpsPointInfo.getLatitude() + ", " + gpsPointInfo.getLongitude() + "heading: " + gpsPointInfo.getHeading() + "speed: " + gpsPointInfo.getSpeed() + " time: " + gpsInfoClone.getGpsTime());

                                    DeviceSpeedTracker.getInstance().addGPSInfo(gpsPointInfo);
                                }
                            } catch (Exception e) {
                                System.out.println("Error parsing GPS Sentence: " + data);
                                sendResult("Error parsing GPS Sentence: " + data);
                                e.printStackTrace();
                            }
                            // The '\r' is appended after the reset below, but a following '$'
                            // discards it.
                            data = "";
                        }
                        data = data + t.charAt(i);
                    }
                } else {
                    if ((System.currentTimeMillis() - lastTime) > 10000) {
                        System.out.println("GPS Disconnect due to inactivity");
                        sendResult("GPS Disconnect due to inactivity");
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs for every exit from the loop, including exceptions, before the streams are closed.
        gpsInfo.setStatus("Not Connected");
        if (outStream != null) {
            try {
                outStream.close();
            } catch (IOException e) {
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
        // Clearing connected lets the connect loop open a new socket on its next 5 s check, if
        // running is still true.
        cleanup();
    }

    private void cleanup() {
        connected = false;
    }

    /**
     * Holds one route point. The constructor parses both strings with Double.parseDouble, which
     * throws NumberFormatException on non-numeric text.
     */
    public static class GpsSimData {
        final Point latlon;

        public GpsSimData(String lat, String lon) {
            latlon = new Point(Double.parseDouble(lat), Double.parseDouble(lon));
        }

        Point getLatLon() {
            return latlon;
        }
    }


}
