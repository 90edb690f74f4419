/*
 * Gson model for one piece of equipment. Each field is bound by @SerializedName to the JSON key of
 * the same name and has a plain getter and setter. The id fields are primitive int, so a key that
 * is missing or null in the JSON leaves 0, while a missing text field stays null. It is a class of
 * its own in this package, distinct from the domain Equipment that NearestLocationUtil reads.
 */
package app.renrelin.nearestlocation.models;

import com.google.gson.annotations.SerializedName;

public class Equipment {

    /**
     * As a primitive, this stays 0 when the key is absent or null. A number outside int range
     * makes Gson throw instead of truncating.
     */
    @SerializedName("id")
    public int id;

    @SerializedName("name")
    public String name;

    @SerializedName("carrierId")
    public int carrierId;

    @SerializedName("carrierName")
    public String carrierName;


    /**
     * The parking spot and dock door locations each have their own id and name pair, and the two
     * pairs are set independently.
     */
    @SerializedName("parkingSpotId")
    public int parkingSpotId;

    @SerializedName("parkingSpotName")
    public String parkingSpotName;

    @SerializedName("dockDoorId")
    public int dockDoorId;

    @SerializedName("dockDoorName")
    public String dockDoorName;

    @SerializedName("locationType")
    public String locationType;

    @SerializedName("inventoryStatus")
    public String inventoryStatus;

    /**
     * Text field, so it is null when the JSON has no rfid key.
     */
    @SerializedName("rfid")
    public String rfid;

    @SerializedName("equipmentStatusName")
    public String equipmentStatusName;

    @SerializedName("commodityName")
    public String commodityName;

    @SerializedName("equipmentTypeName")
    public String equipmentTypeName;

    /**
     * An int here, whereas the domain Equipment's shipment id is compared as a Long against 0L.
     */
    @SerializedName("shipmentId")
    public int shipmentId;

    @SerializedName("shipmentNumber")
    public String shipmentNumber;

    @SerializedName("equipmentStatusId")
    public int equipmentStatusId;

    @SerializedName("commodityId")
    public int commodityId;


    /**
     * Returns 0 when the JSON carried no id, the same value a real id of zero would give.
     */
    public int getId() {
        return id;
    }

    /**
     * Setters assign without any check. Storing 0 cannot be told apart from an id that was never
     * set.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCarrierId() {
        return carrierId;
    }

    public void setCarrierId(int carrierId) {
        this.carrierId = carrierId;
    }

    public String getCarrierName() {
        return carrierName;
    }

    public void setCarrierName(String carrierName) {
        this.carrierName = carrierName;
    }

    public int getParkingSpotId() {
        return parkingSpotId;
    }

    public void setParkingSpotId(int parkingSpotId) {
        this.parkingSpotId = parkingSpotId;
    }

    public String getParkingSpotName() {
        return parkingSpotName;
    }

    public void setParkingSpotName(String parkingSpotName) {
        this.parkingSpotName = parkingSpotName;
    }

    public int getDockDoorId() {
        return dockDoorId;
    }

    public void setDockDoorId(int dockDoorId) {
        this.dockDoorId = dockDoorId;
    }

    public String getDockDoorName() {
        return dockDoorName;
    }

    public void setDockDoorName(String dockDoorName) {
        this.dockDoorName = dockDoorName;
    }

    public String getLocationType() {
        return locationType;
    }

    public void setLocationType(String locationType) {
        this.locationType = locationType;
    }

    public String getInventoryStatus() {
        return inventoryStatus;
    }

    public void setInventoryStatus(String inventoryStatus) {
        this.inventoryStatus = inventoryStatus;
    }

    public String getRfid() {
        return rfid;
    }

    public void setRfid(String rfid) {
        this.rfid = rfid;
    }

    public String getEquipmentStatusName() {
        return equipmentStatusName;
    }

    public void setEquipmentStatusName(String equipmentStatusName) {
        this.equipmentStatusName = equipmentStatusName;
    }

    public String getCommodityName() {
        return commodityName;
    }

    public void setCommodityName(String commodityName) {
        this.commodityName = commodityName;
    }

    public String getEquipmentTypeName() {
        return equipmentTypeName;
    }

    public void setEquipmentTypeName(String equipmentTypeName) {
        this.equipmentTypeName = equipmentTypeName;
    }

    /**
     * Returns 0 when no shipment id was given. That is the value populateEquipmentDetails treats
     * as absent on the domain class.
     */
    public int getShipmentId() {
        return shipmentId;
    }

    public void setShipmentId(int shipmentId) {
        this.shipmentId = shipmentId;
    }

    public String getShipmentNumber() {
        return shipmentNumber;
    }

    public void setShipmentNumber(String shipmentNumber) {
        this.shipmentNumber = shipmentNumber;
    }

    /**
     * Like the other int ids, this is 0 rather than null when the key is missing.
     */
    public int getEquipmentStatusId() {
        return equipmentStatusId;
    }

    public void setEquipmentStatusId(int equipmentStatusId) {
        this.equipmentStatusId = equipmentStatusId;
    }

    public int getCommodityId() {
        return commodityId;
    }

    public void setCommodityId(int commodityId) {
        this.commodityId = commodityId;
    }
}
