/*
 * Holds recent GPS points in a shared deque through one lazily created instance. addGPSInfo trims
 * the oldest point, appends the new one and stamps the time. lastGPSInfo returns the newest point
 * only if a point arrived within the last 2 seconds. LogGPSMsg records the last action as a status
 * string.
 */
package app.renrelin.llrp;

import java.util.Calendar;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * Keeps the most recent GPS points of the device.
 */

public class DeviceSpeedTracker {
    String LogGPSMsg = "Initialized Speed Tracker";
    private static DeviceSpeedTracker mInstance = null;
    final ConcurrentLinkedDeque<GPSPointInfo> speedQueue = new ConcurrentLinkedDeque<GPSPointInfo>();
    final int maxCapacity = 10;
    long lastGPSTime;
    DeviceSpeedTracker(){
        lastGPSTime = Calendar.getInstance().getTimeInMillis();

    }

    public static synchronized DeviceSpeedTracker getInstance() {
        if (mInstance == null) {
            mInstance = new DeviceSpeedTracker();
        }
        return mInstance;
    }

    public void addGPSInfo(GPSPointInfo data)
    {
        // The size check runs before the add, so the deque levels off at 11 points, with the
        // oldest dropped first.
        if(speedQueue.size() > maxCapacity){
            speedQueue.remove();
        }
        speedQueue.add(data);
        this.lastGPSTime = Calendar.getInstance().getTimeInMillis();
        this.LogGPSMsg = "Added GPS info";
    }

    public GPSPointInfo lastGPSInfo()
    {
        // Staleness cutoff of 2000 ms since the last add; a point added 2500 ms ago gives null.
        if(this.lastGPSTime < Calendar.getInstance().getTimeInMillis() - 2000)
        {
            return null;
        }
        if(speedQueue.size() > 0 )
        {
            this.LogGPSMsg = "Successfully Returned GPS value";
            return speedQueue.getLast();
        }
        return null;
    }

    public String getGPSLogs()
    {
        return LogGPSMsg;
    }

}
