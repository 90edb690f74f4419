package app.garlano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.garlano.standin.GpsReceiver;
import app.renrelin.drivebyinventory.core.GPSInfo;
import app.renrelin.drivebyinventory.core.GpsFix;
import app.renrelin.drivebyinventory.core.Point;
import app.renrelin.drivebyinventory.core.Vector;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GpsTest {

    /**
     * Parses the JSON text the app returns for the current position. Once the position is cleared
     * the app answers the string "null", which Gson parses to JsonNull and getAsJsonObject then
     * rejects, so callers use this only after waiting for a fix.
     */
    private static JsonObject fix(DartSide dart) {
        return JsonParser.parseString((String) dart.call("nativeGetCurrentLocationFromTcp")).getAsJsonObject();
    }

    /**
     * Runs the queued service starts, then advances the paused main looper by 5 seconds so work
     * posted there with a delay up to that long actually runs.
     */
    private static void startAfterItsDelay(DartSide dart) throws Exception {
        dart.runServices();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void receiverFixesReachTheAppUntilStopped() throws Exception {
        try (GpsReceiver gps = new GpsReceiver(DartSide.GPS_PORT, "stubs/gps.nmea")) {
            DartSide dart = new DartSide();
            List<Object> log = dart.listen("app.renrelin/tcp_log_stream");
            dart.call("startTCPConnector");
            startAfterItsDelay(dart);
            DartSide.waitFor("connected", 10, () -> "connected".equals(dart.call("nativeGetTcpStatus")));
            // The fix is read only once the log shows a lat/lon line, because the position stays
            // empty until the first sentence is handled.
            DartSide.waitFor("a fix", 10, () -> log.toString().contains("lat/lon: "));
            JsonObject fix = fix(dart);
            // Expected values come from the stub NMEA file; speed is checked only against a 10 to
            // 25 range.
            assertEquals(41.881, fix.get("latitude").getAsDouble(), 0.001);
            assertEquals(-87.6295, fix.get("longitude").getAsDouble(), 0.001);
            double speed = fix.get("speed").getAsDouble();
            assertTrue("mph " + speed, speed >= 10 && speed <= 25);
            // The log must hold the exact watch request sent to the receiver, trailing carriage
            // return included.
            assertTrue(log.toString(), log.contains("?WATCH={\"enable\":true, \"nmea\":true}\r"));

            // Stopping must first bring the status back to not connected and then clear the
            // position to the string "null".
            dart.call("stopTCPConnector");
            dart.runServices();
            DartSide.waitFor("not connected", 15, () -> "not connected".equals(dart.call("nativeGetTcpStatus")));
            DartSide.waitFor("no position", 5, () -> "null".equals(dart.call("nativeGetCurrentLocationFromTcp")));
        }
    }

    @Test
    public void simulatedRouteMovesFromItsFirstPoint() throws Exception {
        DartSide dart = new DartSide();
        dart.call("startTCPConnector", "simulate", "YES", "simFile", "yard_route.txt");
        startAfterItsDelay(dart);
        // The status names the route file as soon as the simulated start has run.
        assertEquals("simulating: yard_route.txt", dart.call("nativeGetTcpStatus"));
        DartSide.waitFor("a fix", 5, () -> !"null".equals(dart.call("nativeGetCurrentLocationFromTcp")));
        JsonObject first = fix(dart);
        // The first fix must be exactly the route's first point, to 1e-6 degrees.
        assertEquals(41.881, first.get("latitude").getAsDouble(), 1e-6);
        assertEquals(-87.63, first.get("longitude").getAsDouble(), 1e-6);
        DartSide.waitFor("a move", 5, () -> fix(dart).get("longitude").getAsDouble() != -87.63);
        // Keeps the route worker thread of the running service instance, then starts again with
        // the same route; the test passes only if that old thread ends before the wait gives up.
        Thread worker = ((TCPConnectorService) dart.services.get(TCPConnectorService.class).get()).simThread;
        dart.call("startTCPConnector", "simulate", "YES", "simFile", "yard_route.txt");
        startAfterItsDelay(dart);
        DartSide.waitFor("a second start to replace the route worker", 5, () -> !worker.isAlive());
        dart.call("stopTCPConnector");
        dart.runServices();
        DartSide.waitFor("no position", 5, () -> "null".equals(dart.call("nativeGetCurrentLocationFromTcp")));
        assertEquals("not connected", dart.call("nativeGetTcpStatus"));
    }

    @Test
    public void missingRouteIsLoggedAndGivesNoPosition() throws Exception {
        DartSide dart = new DartSide();
        List<Object> log = dart.listen("app.renrelin/tcp_log_stream");
        dart.call("startTCPConnector", "simulate", "YES", "simFile", "no_such_route.txt");
        startAfterItsDelay(dart);
        // A route file that can't be loaded is reported on the TCP log and gives no position, yet
        // the status still names the requested file.
        DartSide.waitFor("the error", 5, () -> log.contains("Error loading GPS Simulator data "));
        DartSide.waitFor("no position", 5, () -> "null".equals(dart.call("nativeGetCurrentLocationFromTcp")));
        assertEquals("simulating: no_such_route.txt", dart.call("nativeGetTcpStatus"));
        dart.call("stopTCPConnector");
        dart.runServices();
    }

    @Test
    public void rmcSentencesAreParsedFromTheSecondOn() {
        GPSInfo info = new GPSInfo("gps");
        // Trace of the sentence: 4152.8600,N is 41 degrees plus 52.86/60 = 0.881, giving 41.881;
        // 08737.8000,W is 87 + 37.8/60 = 87.63, negated for west; speed 13.0 and course 90.0 come
        // back unchanged.
        String sentence = "$GPRMC,120000.00,A,4152.8600,N,08737.8000,W,13.0,90.0,171226,,,A*77";
        // The first valid sentence returns false and the second, identical one returns true; the
        // fields below are read after the second.
        assertFalse(info.parseSentence(sentence));
        assertTrue(info.parseSentence(sentence));
        assertEquals(41.881, info.getLatitude(), 1e-6);
        assertEquals(-87.63, info.getLongitude(), 1e-6);
        assertEquals(13.0f, info.getSpeed(), 0f);
        assertEquals(90.0f, info.getHeading(), 0f);
        // The fix time comes from the sentence's own date and time fields, 171226 and 120000, not
        // from the device clock.
        assertEquals("the receiver's time", "171226 120000", new SimpleDateFormat("ddMMyy HHmmss").format(info.getGpsTime()));

        // At speed 1.0 the 180 course is ignored and the previous heading of 90 stays.
        assertTrue(info.parseSentence("$GPRMC,120001.00,A,4152.8700,N,08737.8000,W,1.0,180.0,171226,,,A"));
        assertEquals("a slow truck keeps its heading", 90.0f, info.getHeading(), 0f);
        // Sentences other than RMC, and text that isn't NMEA, return false.
        assertFalse(info.parseSentence("$GPGSA,A,3,,,,,,,,,,,,,1.5,0.9,1.2"));
        assertFalse(info.parseSentence("garbage"));

        // An RMC sentence with an empty latitude field leaves the parser in the no-fix status.
        info.parseSentence("$GPRMC,120002.00,A,,N,08737.8000,W,13.0,90.0,171226,,,A");
        assertEquals(GPSInfo.STATUS_NOFIX, info.getStatus());
    }

    @Test(expected = RuntimeException.class)
    public void brokenFixTimeThrows() {
        // A time field of only two digits makes parseSentence throw a RuntimeException instead of
        // returning false.
        new GPSInfo("gps").parseSentence("$GPRMC,12,A,4152.8600,N,08737.8000,W,13.0,90.0,171226");
    }

    @Test
    public void simulatedSentenceReadsBackAsItsPoint() {
        Locale locale = Locale.getDefault();
        // The sentence is formatted under a German default locale, whose decimal separator is a
        // comma, so it must still parse back to the same numbers; the default is restored before
        // parsing.
        Locale.setDefault(Locale.GERMANY);
        String sentence = new TCPConnectorService().formatGPRMC(new Point(41.1, -87.25), 45.0);
        Locale.setDefault(locale);
        GPSInfo info = new GPSInfo("gps");
        // This first parse result is discarded, because the parser reports success only from the
        // second sentence on.
        info.parseSentence(sentence);
        assertTrue(info.parseSentence(sentence));
        assertEquals(41.1, info.getLatitude(), 1e-6);
        assertEquals(-87.25, info.getLongitude(), 1e-6);
        assertEquals(45.0f, info.getHeading(), 1e-3f);
        // Speed is checked only to be nonzero.
        assertNotEquals(0f, info.getSpeed(), 0f);
    }

    @Test
    public void crossingCoursesMeetAndAnOffsetFixKeepsItsTimes() {
        // An eastbound course from 41.88,-87.64 and a northbound one from 41.87,-87.63 cross at
        // 41.88,-87.63; latitude is checked to 1e-4, longitude to 1e-6.
        Point crossing = Vector.intercept(41.88, -87.64, 90, 41.87, -87.63, 0);
        assertEquals(41.88, crossing.lat, 1e-4);
        assertEquals(-87.63, crossing.lon, 1e-6);
        // Offsetting an empty fix by 1000 leaves its system time null.
        assertNull(GpsFix.getFixAtOffset(new GpsFix(), 1000).getSysTime());
    }
}
