/*
 * Groups rear tag reads by tag name into RearTagInfoSummary entries and picks the tag with the
 * strongest average signal. Each add or query first prunes reads older than 5 seconds and drops
 * names left with no reads. addReadTags then appends new reads or starts new summaries.
 * getBestTagByRSSIAndCount chooses by average RSSI and then by count, and records the chosen name
 * in TagReadMsg. The public methods are synchronized on the single instance.
 */
package app.renrelin.llrp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RearTagTracker {
    // Singleton instance
    private static RearTagTracker mInstance = null;
    /**
     * Name of the tag chosen by the last best-tag search, or null when no reads were recent.
     */
    String TagReadMsg;
    private final Map<String, RearTagInfoSummary> recentTagReads = new ConcurrentHashMap<>();

    public static synchronized RearTagTracker getInstance() {
        if (mInstance == null) {
            mInstance = new RearTagTracker();
        }
        return mInstance;
    }

    /**
     * Recomputes RSSI, speed and count from the surviving reads only; avgReadTime is not
     * recomputed and keeps its incrementally built value. With now = 20000 ms, a read at 14999 is
     * removed, while one at 15000 survives.
     */
    private synchronized void cleanUpRecentTags() {
        List<String> recentTagKeysToRemove = new ArrayList<>();
        for (Map.Entry<String, RearTagInfoSummary> entry : recentTagReads.entrySet()) {
            RearTagInfoSummary tagInfo = entry.getValue();
            List<RearTagInfo> tagsToRemove = new ArrayList<>();
            double avgSpeed = 0.0;
            int avgRssi = 0;
            int activeTagCount = 0;
            for (RearTagInfo ti : tagInfo.getTags()) {
                if (ti.timeRecorded < Calendar.getInstance().getTimeInMillis() - 5000) // remove if the tag data is getting older than 5 secs
                {
                    tagsToRemove.add(ti);
                } else {
                    avgRssi += ti.rssi;
                    avgSpeed += ti.momentSpeed;
                    activeTagCount++;
                }
            }
            // Removes from the summary's own list, so later averages and the best-tag choice see
            // only reads from the last 5 seconds.
            tagInfo.getTags().removeAll(tagsToRemove);
            if (tagInfo.getTags().isEmpty()) {
                recentTagKeysToRemove.add(tagInfo.getName());
            } else {
                // Division is safe here, because a non-empty list means at least one read was
                // counted as active.
                tagInfo.setAvgRSSI(avgRssi / activeTagCount);
                tagInfo.setCount(activeTagCount);
                tagInfo.setAvgSpeed(avgSpeed / activeTagCount);
            }
        }
        // Keys are removed after the loop, so the map is not changed during its own iteration.
        for (String key : recentTagKeysToRemove) {
            recentTagReads.remove(key);
        }
    }

    /**
     * Pruning runs first, so an expired summary is dropped and a new read of that name starts a
     * fresh summary instead of mixing with stale averages.
     */
    public synchronized void addReadTags(List<RearTagInfo> tagInfoList) {
        cleanUpRecentTags();
        RearTagInfoSummary tagSummary;

        for (RearTagInfo ti : tagInfoList) {

            if (recentTagReads.containsKey(ti.name)) {
                tagSummary = recentTagReads.get(ti.name);
                if (tagSummary != null) {
                    tagSummary.getTags().add(ti);
                    tagSummary.incrementAverages(ti.rssi, ti.momentSpeed, ti.timeRecorded);
                }
            } else {
                List<RearTagInfo> tagInfos = new ArrayList<>();
                tagInfos.add(ti);
                // A new summary gets its own list and a count of 1, with the read's values as its
                // averages.
                tagSummary = new RearTagInfoSummary(ti.name, ti.rssi, 1, ti.momentSpeed, ti.timeRecorded, tagInfos);
            }
            recentTagReads.put(ti.name, tagSummary);
        }
    }

    /**
     * Returns a new RearTagInfo made from the winner's averages, not an actual read. Example: A at
     * -55 with 2 reads and B at -55 with 4 reads gives B, but C at -50 with 1 read beats both. A
     * full tie keeps whichever summary the map iteration reached first.
     */
    public synchronized RearTagInfo getBestTagByRSSIAndCount() {
        cleanUpRecentTags();
        RearTagInfo tagInfo = null;
        RearTagInfoSummary bestTagSummaryAvg = null;
        for (Map.Entry<String, RearTagInfoSummary> entry : recentTagReads.entrySet()) {
            RearTagInfoSummary tagSummaryAvg = entry.getValue();
            if (bestTagSummaryAvg == null || tagSummaryAvg.getAvgRSSI() > bestTagSummaryAvg.getAvgRSSI()
                    || (tagSummaryAvg.getAvgRSSI() == bestTagSummaryAvg.getAvgRSSI() && tagSummaryAvg.getCount() > bestTagSummaryAvg.getCount())) {
                bestTagSummaryAvg = tagSummaryAvg;
            }
        }
        if (bestTagSummaryAvg != null) {
            tagInfo = new RearTagInfo(bestTagSummaryAvg.getName(), bestTagSummaryAvg.getAvgRSSI(), bestTagSummaryAvg.getAvgSpeed(), bestTagSummaryAvg.getAvgReadTime());
            TagReadMsg = bestTagSummaryAvg.getName();
        }else{
            TagReadMsg = null;
        }
        return tagInfo;
    }

    /**
     * Reruns the search so the status reflects pruning at call time; it returns null once no reads
     * from the last 5 seconds remain.
     */
    public String getTagReadStatus(){
        getBestTagByRSSIAndCount();
        return TagReadMsg;
    }
}
