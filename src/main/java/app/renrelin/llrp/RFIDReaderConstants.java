/*
 * Holds shared constants: the fixed ROSPEC_ID number and the status label strings Running,
 * Stopped, Error, Initialized and Connecting.
 */
package app.renrelin.llrp;

public class RFIDReaderConstants {

    public static final int ROSPEC_ID = 123;

    public static final String STATUS_RUNNING = "Running";
    public static final String STATUS_STOPPED = "Stopped";
    public static final String STATUS_ERROR = "Error";
    public static final String STATUS_INIT = "Initialized";
    public static final String STATUS_CONNECTING = "Connecting";

}
