package app.renrelin.nearestlocation.models;

/**
 * A spot of the yard as Dart sends it (id, name, latitude, longitude), with the details of the
 * equipment that NearestLocationUtil finds on it. Gson reads and writes it by these field names.
 */
public class Spot {
    public Long id;
    public String name;
    public double latitude;
    public double longitude;

    public String equipment;
    public String carrier;
    public String equipmentStatusName;
    public String commodityName;
    public String equipmentTypeName;
    public Long shipmentId;
    public String shipmentNumber;
    public Long equipmentStatusId;
    public Long equipmentId;
    public Long parkingSpotId;
    public Long commodityId;
    public String rfid;
}
