/*
 * Tracks RFID tag reads in two concurrent maps and sends each tag into drive-by processing once
 * until its stored read ages out. monitorTags keeps the latest event per tag-and-antenna key for
 * inventory queries. tagTransaction keeps, per tag id, the event that triggered processing.
 * reportTagAndProcess updates both maps, and only the first read of a tag not in tagTransaction
 * builds an UnprocessedDriveByMessage. addForInventoryOnly updates only monitorTags, and cleanup
 * removes entries in both maps whose lastReadTime is more than 30 seconds old. Every step is
 * logged and also sent as text through NativeToFlutterLogUtils.
 */
package app.renrelin.llrp;

import android.util.Log;

import app.renrelin.drivebyinventory.domain.UnprocessedDriveByMessage;
import app.renrelin.drivebyinventory.services.DriveByProcessorService;
import app.renrelin.drivebyinventory.utils.NativeToFlutterLogUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class AuditAndMonitorAdapter {
    final String TAG = AuditAndMonitorAdapter.class.getSimpleName();
    public static final String SERVICE_MESSAGE = "data";
    public static final String SERVICE_RESULT = "tags_intent_result";
    /**
     * Age limit used by cleanup for both maps, multiplied by 1000 to compare against millisecond
     * timestamps.
     */
    private final static long MONITOR_TAGS_CAPTURE_DURATION_SEC = 30;
    /**
     * Keyed by tagId and holding the event that triggered drive-by processing; while a tag's key
     * is present, later reads of it are not processed again.
     */
    private final Map<String, TagReadEvent> tagTransaction;
    /**
     * Keyed by getTagWithAntenna(), so one tag seen on two antennas gives two entries, each
     * overwritten by that pair's newest read.
     */
    private final Map<String, TagReadEvent> monitorTags;

    private static AuditAndMonitorAdapter mInstance = null;

    /**
     * Created lazily on first call; the constructor is public, so other instances with their own
     * maps can also exist.
     */
    public static AuditAndMonitorAdapter getInstance() {
        if (mInstance == null) {
            mInstance = new AuditAndMonitorAdapter();
        }
        return mInstance;
    }

    public AuditAndMonitorAdapter() {
        tagTransaction = new ConcurrentHashMap<>();
        monitorTags = new ConcurrentHashMap<>();
    }

    public void reportTagAndProcess(TagReadEvent tag) {
        addForTransaction(tag);
        Log.i(TAG, "Tag added in monitor audit  " + tag.tagId);
        sendResult("Tag added in monitor audit  " + tag.tagId);
    }

    /**
     * Collects expired keys first and removes them in a second loop, so neither map is modified
     * while it is being iterated.
     */
    public void cleanup() {

        Map<String, TagReadEvent> sortedTagTransactionCollection = sortTagTransactionCollection(tagTransaction);
        List<String> tagsProcessed = new ArrayList<>();

        for (TagReadEvent data : sortedTagTransactionCollection.values()) {
            // Strict greater-than: with now = 100000 ms, a read at 69000 (31000 ms old) is
            // removed, but one at 70000 (exactly 30000 ms) is kept.
            if ((System.currentTimeMillis() - data.lastReadTime.getTime() > MONITOR_TAGS_CAPTURE_DURATION_SEC * 1000)) {
                tagsProcessed.add(data.tagId);
            }
        }

        for (String tag : tagsProcessed) {
            // Looked up again in the live map, because the key may have been removed since the
            // sorted copy was taken; null means skip.
            TagReadEvent data = tagTransaction.get(tag);
            if (data != null) {
                Log.i(TAG, "Audit " + data.tagId + "-REMOVING");
                sendResult("Audit " + data.tagId + "-REMOVING");
                // This also drops the monitorTags entry for that first read's antenna, unless that
                // antenna has read the tag again since. Once the tag leaves tagTransaction, its
                // next read is processed again.
                monitorTags.remove(data.getTagWithAntenna(), data);
                tagTransaction.remove(tag);
            }
        }

        // cleanup for monitor tags
        List<TagReadEvent> monitorTagsProcessed = new ArrayList<>();
        // A separate pass, because monitorTags can hold entries that tagTransaction never had,
        // such as those from addForInventoryOnly or from other antennas.
        for (Map.Entry<String, TagReadEvent> monitorTag : monitorTags.entrySet()) {
            TagReadEvent tagReadEvent = monitorTag.getValue();
            if (System.currentTimeMillis() - tagReadEvent.lastReadTime.getTime() > MONITOR_TAGS_CAPTURE_DURATION_SEC * 1000L) {
                monitorTagsProcessed.add(tagReadEvent);
            }
        }

        for(TagReadEvent tag: monitorTagsProcessed){

            Log.i(TAG, "Monitor" + tag.getTagWithAntenna() + "-REMOVING");
            sendResult("Monitor" + tag.getTagWithAntenna() + "-REMOVING");
            removeLiveTag(tag);
        }
    }

    /**
     * @return Map of monitored tag read events keyed by tag and antenna.
     */
    public Map<String, TagReadEvent> getInventoryTagsForDevice() {
        // Returns the live map itself, so the caller sees later reads and removals made by this
        // adapter.
        Log.i(TAG, "Monitor tags count  " + monitorTags.size());
        sendResult("Monitor tags count  " + monitorTags.size());
        return monitorTags;
    }

    /**
     * @param data tag data to remove from the monitored tags.
     */
    private void removeLiveTag(TagReadEvent data) {
        // Removes by key whatever event is stored there, unlike the value-matched removal in
        // cleanup.
        monitorTags.remove(data.getTagWithAntenna());

    }

    /**
     * monitorTags is always overwritten with the newest event, while tagTransaction keeps the
     * first event until cleanup drops it.
     */
    private void addForTransaction(TagReadEvent tagReadEvent) {

        // add to collection for inventory
        monitorTags.put(tagReadEvent.getTagWithAntenna(), tagReadEvent);
        Log.i(TAG, "addForTransaction - Tag received " + tagReadEvent.tagId);
        sendResult("addForTransaction - Tag received " + tagReadEvent.tagId);
        if (!tagTransaction.containsKey(tagReadEvent.tagId)) {
            // Tag is not available in collection
            // Add live tag to collection
            tagTransaction.put(tagReadEvent.tagId, tagReadEvent);
            // Runs after the tagTransaction put, so if message building throws, the tag is still
            // recorded and is not retried until it expires.
            processDriveByRead(tagReadEvent);

            Log.i(TAG, "addForTransaction - Tag added to monitor/audit: " + tagReadEvent.tagId);
            sendResult("addForTransaction - Tag added to monitor/audit: " + tagReadEvent.tagId);
        }
    }

    /**
     * Refreshes inventory only, with no tagTransaction entry and no drive-by message.
     */
    public void addForInventoryOnly(TagReadEvent tagReadEvent){
        monitorTags.put(tagReadEvent.getTagWithAntenna(), tagReadEvent);
        Log.i(TAG, "addForInventoryOnly - Tag received " + tagReadEvent.tagId);
        sendResult("addForInventoryOnly - Tag received " + tagReadEvent.tagId);
    }

    /**
     * @param tagsTimeStore Unordered map
     * @return new ordered map based on sort of timer
     */
    private static Map<String, TagReadEvent> sortTagTransactionCollection(Map<String, TagReadEvent> tagsTimeStore) {
        // The comparator reads events from the source map, so the TreeMap orders keys by
        // lastReadTime while putAll copies the entries.
        TagsTimeComparator tagsTimeComparator = new TagsTimeComparator(tagsTimeStore);
        Map<String, TagReadEvent> sortedTagsTimeStore = new TreeMap<>(tagsTimeComparator);
        sortedTagsTimeStore.putAll(tagsTimeStore);
        return sortedTagsTimeStore;
    }

    private static class TagsTimeComparator implements Comparator<String> {

        private final Map<String, ?> comparableMap;

        public TagsTimeComparator(Map<String, ?> comparableMap) {
            this.comparableMap = comparableMap;
        }

        @Override
        public int compare(String tag1, String tag2) {
            TagReadEvent tag1Val = null;
            TagReadEvent tag2Val = null;
            // Both events are fetched from the source map; when either key has no event there, the
            // method returns 0 and the keys count as equal.
            if (this.comparableMap.get(tag1) instanceof TagReadEvent) {
                tag1Val = (TagReadEvent) this.comparableMap.get(tag1);
                tag2Val = (TagReadEvent) this.comparableMap.get(tag2);
            }
            if (tag1Val != null && tag2Val != null) {
                int byTime = tag1Val.lastReadTime.compareTo(tag2Val.lastReadTime);
                // equal read times must not merge different tags in the sorted map
                return byTime != 0 ? byTime : tag1.compareTo(tag2);
            }
            return 0;
        }
    }

    private void processDriveByRead(TagReadEvent tagReadEvent) {
        Log.i(TAG, "processDriveByRead: " + tagReadEvent.getTagId() + " " + tagReadEvent.getTagRSSI() + " "
                + tagReadEvent.getLastReadTime() + " " + new Date().toString());

        sendResult("processDriveByRead: " + tagReadEvent.getTagId() + " " + tagReadEvent.getTagRSSI() + " "
                + tagReadEvent.getLastReadTime() + " " + new Date().toString());

        // Copies device, tag, antenna, time, position, speed and heading from the read into the
        // message.
        UnprocessedDriveByMessage message = new UnprocessedDriveByMessage();
        message.setDeviceId(tagReadEvent.getDeviceId());
        message.setRfid(tagReadEvent.getTagId());
        message.setAntenna(tagReadEvent.getAntennaPort());
        message.setCapturedTime(tagReadEvent.getLastReadTime());
        message.setLatitude(tagReadEvent.getLatitude());
        message.setLongitude(tagReadEvent.getLongitude());
        message.setSpeed(tagReadEvent.getSpeed());
        message.setHeading(tagReadEvent.getHeading());
        // getTagRSSI() must be an integer string; otherwise Integer.parseInt throws
        // NumberFormatException and the message is never handed on.
        message.setSignalStrength(Integer.parseInt(tagReadEvent.getTagRSSI()));
        DriveByProcessorService.getInstance().processDriveByMessage(message);
    }

    /**
     * Every status line goes to the Flutter side through this one helper.
     */
    private void sendResult(String message) {
        NativeToFlutterLogUtils.getInstance().sendLogTags(message);
    }
}
