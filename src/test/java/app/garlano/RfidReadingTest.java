package app.garlano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.garlano.standin.LlrpReader;
import app.renrelin.drivebyinventory.domain.Equipment;
import app.renrelin.drivebyinventory.utils.DriveByFlutterDataHandler;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RfidReadingTest {

    /**
     * The rear tag that the stub reads are expected to make the best one.
     */
    private static final String BEST = "000050500000000000000101";

    /**
     * Returns the same DartSide so a new instance can be wrapped inline; fails if Running isn't
     * reported before the wait runs out.
     */
    private static DartSide startReading(DartSide dart) throws Exception {
        dart.call("startDriveByProcess");
        dart.runServices();
        DartSide.waitFor("Running", 15, () -> "Running".equals(dart.call("nativeGetRFIDStatus")));
        return dart;
    }

    private static void stopReading(DartSide dart) throws Exception {
        dart.call("stopDriveByProcess");
        dart.runServices();
        DartSide.waitFor("Stopped", 10, () -> "Stopped".equals(dart.call("nativeGetRFIDStatus")));
    }

    @Test
    public void readerIsConfiguredAndItsReadsAreSorted() throws Exception {
        try (LlrpReader reader = new LlrpReader(DartSide.READER_PORT, "stubs/tags.txt")) {
            DartSide dart = new DartSide();
            List<Object> log = dart.listen("app.renrelin/rfid_log_stream");
            startReading(dart);
            DartSide.waitFor("the best rear tag", 15, () -> BEST.equals(dart.call("nativeGetRearTag")));
            // Reads below the signal threshold are logged as low signal; the double spaces are
            // part of the expected message text.
            DartSide.waitFor("a low signal read", 10, () -> log.contains("low signal strength:  antenna 1 tag 000050500000000000000104 -95"));
            assertTrue(log.contains("tagReport rfid tag read:  antenna 2 tag 000060600000000000000201 -58"));
            // The stub holds a shorter EPC that must be reported padded to 24 hex digits.
            assertTrue("short EPCs are padded", log.contains("tagReport rfid tag read:  antenna 2 tag 000050500000000000000303 -63"));
            stopReading(dart);
            // Advances the main looper 20 seconds past the stop. lastIndexOf is -1 for a missing
            // line, so the check passes when no cleanup is ever logged, but the stop message
            // itself must be present.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
            assertTrue("no tag cleanup after the stop", log.lastIndexOf("start tag cleanup") < log.lastIndexOf("Stopping LLRP service"));
        }
    }

    @Test
    public void bestRearTagStreamsWithItsSpot() throws Exception {
        try (LlrpReader reader = new LlrpReader(DartSide.READER_PORT, "stubs/tags.txt")) {
            DartSide dart = startReading(new DartSide());
            Equipment trailer = new Equipment();
            trailer.setId(503L);
            trailer.setName("TRL-503");
            trailer.setRfid(BEST);
            trailer.setParkingSpotName("P-102");
            // The handler is a shared singleton, so its equipment map is cleared before the single
            // trailer for BEST is loaded.
            DriveByFlutterDataHandler.getInstance().resetEquipmentMap();
            DriveByFlutterDataHandler.getInstance().loadEquipments(Arrays.asList(trailer));
            dart.call("nativeLoadSpots", "allSpotsList", "[{\"id\":102,\"name\":\"P-102\",\"latitude\":41.88,\"longitude\":-87.63}]");

            List<Object> best = dart.listen("rfidListenerStream");
            List<Object> spots = dart.listen("nearestLocationStreamUsingRFID");
            DartSide.waitFor("the best tag", 15, () -> best.contains(BEST));
            // The spot stream must carry P-102 together with the trailer's name, which ties the
            // best tag to its equipment's spot.
            DartSide.waitFor("its spot", 15, () -> spots.toString().contains("\"id\":102,\"name\":\"P-102\""));
            assertTrue(spots.toString(), spots.toString().contains("\"equipment\":\"TRL-503\""));
            dart.dart.cancel("rfidListenerStream", null);
            dart.dart.cancel("nearestLocationStreamUsingRFID", null);
            stopReading(dart);
        }
    }

    @Test
    public void restartStopsTheReaderAndBringsItBack() throws Exception {
        try (LlrpReader reader = new LlrpReader(DartSide.READER_PORT, "stubs/tags.txt")) {
            DartSide dart = startReading(new DartSide());
            // Loading a reader config while running must first stop the reader and then bring it
            // back to Running.
            dart.call("nativeLoadRfidReaderConfig", "rfidReaderConfig", "{}");
            dart.runServices();
            DartSide.waitFor("Stopped", 5, () -> "Stopped".equals(dart.call("nativeGetRFIDStatus")));
            DartSide.waitFor("Running again", 30, () -> "Running".equals(dart.call("nativeGetRFIDStatus")));
            stopReading(dart);
        }
    }

    @Test
    public void readerThatGoesAwayIsAnErrorThenReconnected() throws Exception {
        DartSide dart = new DartSide();
        List<Object> log = dart.listen("app.renrelin/rfid_log_stream");
        try (LlrpReader reader = new LlrpReader(DartSide.READER_PORT, "stubs/tags.txt")) {
            startReading(dart);
        }
        // Closing the reader at the end of the first block must turn the status to Error; the log
        // is put in the wait's description so it shows on timeout.
        DartSide.waitFor("Error " + log, 5, () -> "Error".equals(dart.call("nativeGetRFIDStatus")));
        try (LlrpReader reader = new LlrpReader(DartSide.READER_PORT, "stubs/tags.txt")) {
            // A new reader on the same port must be picked up without another start call.
            DartSide.waitFor("Running again", 30, () -> "Running".equals(dart.call("nativeGetRFIDStatus")));
            assertEquals("Running", dart.call("nativeGetRFIDStatus"));
            stopReading(dart);
        }
    }
}
