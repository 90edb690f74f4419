/*
 * Holds one read of a tag: its name, RSSI, speed at that moment and the recording time in
 * milliseconds. The fields are package-private, and RearTagTracker reads them directly.
 */
package app.renrelin.llrp;

public class RearTagInfo {
    String name;
    int rssi;
    double momentSpeed;
    long timeRecorded;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public double getMomentSpeed() {
        return momentSpeed;
    }

    public void setMomentSpeed(double momentSpeed) {
        this.momentSpeed = momentSpeed;
    }

    public long getTimeRecorded() {
        return timeRecorded;
    }

    public void setTimeRecorded(long timeRecorded) {
        this.timeRecorded = timeRecorded;
    }

    /**
     * RearTagTracker also uses this to build its result from averaged values, not from a single
     * read.
     */
    RearTagInfo(String name,int rssi,double momentSpeed, long timeRecorded){
        this.name = name;
        this.rssi = rssi;
        this.momentSpeed = momentSpeed;
        this.timeRecorded = timeRecorded;
    }

}
