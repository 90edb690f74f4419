/*
 * Holds the running averages of RSSI, speed and read time for one tag name, along with the list of
 * reads behind them. RearTagTracker creates it from the first read, updates it with
 * incrementAverages on later reads, and overwrites the RSSI, speed and count through setters when
 * old reads are pruned.
 */
package app.renrelin.llrp;

import java.util.List;

public class RearTagInfoSummary   {
    String name;
    int avgRSSI;
    int count;
    double avgSpeed;
    long avgReadTime;
    List<RearTagInfo> tags;

    public RearTagInfoSummary(String name, int avgRSSI, int count, double avgSpeed, long avgReadTime, List<RearTagInfo> tags) {
        this.name = name;
        this.avgRSSI = avgRSSI;
        this.count = count;
        this.avgSpeed = avgSpeed;
        this.avgReadTime = avgReadTime;
        this.tags = tags;
    }

    /**
     * Each average is rebuilt from the old count before count++ runs. Integer RSSI division
     * truncates toward zero: an average of -60 over 2 reads plus -64 gives -184/3 = -61. With
     * count 0, the new value simply replaces the average.
     */
    public void incrementAverages(int rssi, double speed,long readTime){
        this.avgRSSI = (this.avgRSSI * this.count + rssi)/(this.count + 1);
        this.avgSpeed = (this.avgSpeed * this.count + speed)/(this.count + 1);
        this.avgReadTime = (this.avgReadTime * this.count + readTime)/(this.count + 1);
        this.count++;

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAvgRSSI() {
        return avgRSSI;
    }

    public void setAvgRSSI(int avgRSSI) {
        this.avgRSSI = avgRSSI;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public double getAvgSpeed() {
        return avgSpeed;
    }

    public void setAvgSpeed(double avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public List<RearTagInfo> getTags() {
        return tags;
    }

    public void setTags(List<RearTagInfo> tags) {
        this.tags = tags;
    }

    public long getAvgReadTime() {
        return avgReadTime;
    }

    public void setAvgReadTime(long avgReadTime) {
        this.avgReadTime = avgReadTime;
    }
}
