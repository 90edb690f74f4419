package app.renrelin.llrp;

/**
 * One GPS fix as DeviceSpeedTracker keeps it: position, fix time in epoch millis, speed in mph
 * and heading in degrees.
 */
public class GPSPointInfo {
    private final double latitude;
    private final double longitude;
    private final long time;
    private final double speed;
    private final float heading;

    public GPSPointInfo(double latitude, double longitude, long time, double speed, float heading) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
        this.speed = speed;
        this.heading = heading;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getSpeed() {
        return speed;
    }

    public float getHeading() {
        return heading;
    }
}
