package app.garlano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.garlano.standin.LlrpReader;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RfidReadingTest {

    @Test
    public void readerIsConfiguredAndItsRearTagReadsGiveTheBestTag() throws Exception {
        try (LlrpReader reader = new LlrpReader(DartSide.READER_PORT, "stubs/tags.txt")) {
            DartSide dart = new DartSide();
            List<Object> log = dart.listen("app.renrelin/rfid_log_stream");
            dart.call("startDriveByProcess");
            Intent llrp = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            Robolectric.buildService(LLRPService.class, llrp).create().startCommand(0, 1);

            DartSide.waitFor("Running", 15, () -> "Running".equals(dart.call("nativeGetRFIDStatus")));
            DartSide.waitFor("the best rear tag", 15, () -> "000050500000000000000101".equals(dart.call("nativeGetRearTag")));
            DartSide.waitFor("a low signal read", 10, () -> log.toString().contains("low signal strength:  antenna 1 tag 000050500000000000000104 -95"));
            assertTrue(log.toString().contains("tagReport rfid tag read:  antenna 2 tag 000060600000000000000201 -58"));
            dart.call("stopDriveByProcess");
        }
    }
}
