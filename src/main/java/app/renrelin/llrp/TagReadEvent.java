package app.renrelin.llrp;

import java.util.Date;

/**
 * One tag read as RFIDReaderConnector records it: the tag, the antenna that saw it and, where a
 * GPS fix was at hand, the truck's position, speed and heading at that moment.
 */
public class TagReadEvent {
    String source;
    String antennaPort;
    String readerCode;
    String tagId;
    Date lastReadTime;
    String tagRSSI;
    String customerId;
    String deviceId;
    Double latitude;
    Double longitude;
    Double speed;
    Float heading;

    /**
     * Key of a read in the monitored tags: the same tag seen on two antennas gives two entries.
     */
    public String getTagWithAntenna() {
        return tagId + "_" + source;
    }

    public String getSource() {
        return source;
    }

    public String getAntennaPort() {
        return antennaPort;
    }

    public String getTagId() {
        return tagId;
    }

    public Date getLastReadTime() {
        return lastReadTime;
    }

    public String getTagRSSI() {
        return tagRSSI;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Double getSpeed() {
        return speed;
    }

    public Float getHeading() {
        return heading;
    }
}
