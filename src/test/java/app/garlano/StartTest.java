package app.garlano;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appStartsAndAnswersOnItsChannel() {
        DartSide dart = new DartSide();
        assertEquals("not connected", dart.call("nativeGetTcpStatus"));
    }
}
