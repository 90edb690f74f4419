/*
 * Holds one equipment record read from or written to JSON, with ids, names, statuses, location
 * type, rfid and shipment number. Gson uses each field's @SerializedName key, which equals the
 * field name. Jackson works through the public getter and setter pairs and skips JSON keys it has
 * no property for. All numeric ids are boxed Long, so a key missing from the JSON leaves the value
 * null rather than 0. Setters store values as given, with no validation or trimming.
 */
package app.renrelin.drivebyinventory.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.gson.annotations.SerializedName;

/**
 * Without ignoreUnknown, Jackson would throw on any JSON key this class does not declare; with it,
 * such keys are dropped.
 */
@JsonIgnoreProperties( ignoreUnknown = true )
public class Equipment {

    /**
     * The annotation keeps the Gson key at "carrierId" even if the field is renamed; each field
     * below follows the same pattern.
     */
    @SerializedName( "carrierId" )
    private Long carrierId;

    @SerializedName( "commodityId" )
    private Long commodityId;

    @SerializedName( "dockDoorId" )
    private Long dockDoorId;

    @SerializedName( "equipmentStatusId" )
    private Long equipmentStatusId;

    /**
     * Boxed, so callers that unbox id must first check for null, for example after reading a reply
     * without an "id" key.
     */
    @SerializedName( "id" )
    private Long id;

    @SerializedName( "parkingSpotId" )
    private Long parkingSpotId;

    @SerializedName( "shipmentId" )
    private Long shipmentId;

    @SerializedName( "carrierName" )
    private String carrierName;

    @SerializedName( "commodityName" )
    private String commodityName;

    @SerializedName( "dockDoorName" )
    private String dockDoorName;

    @SerializedName( "equipmentStatusName" )
    private String equipmentStatusName;

    @SerializedName( "equipmentTypeName" )
    private String equipmentTypeName;

    /**
     * inventoryStatus is free text here; no set of allowed values is enforced.
     */
    @SerializedName( "inventoryStatus" )
    private String inventoryStatus;

    /**
     * locationType is kept as a plain string with no parsing.
     */
    @SerializedName( "locationType" )
    private String locationType;

    @SerializedName( "name" )
    private String name;

    @SerializedName( "parkingSpotName" )
    private String parkingSpotName;

    /**
     * rfid is stored exactly as received, with no case or whitespace handling.
     */
    @SerializedName( "rfid" )
    private String rfid;

    @SerializedName( "shipmentNumber" )
    private String shipmentNumber;

    /**
     * The no-arg constructor lets Jackson create an instance before filling it through the
     * setters.
     */
    public Equipment() {
    }

    /**
     * Jackson derives property names from these accessors; for example getId gives "id", which
     * matches the Gson key.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCarrierId() {
        return carrierId;
    }

    public void setCarrierId(Long carrierId) {
        this.carrierId = carrierId;
    }

    public Long getCommodityId() {
        return commodityId;
    }

    public void setCommodityId(Long commodityId) {
        this.commodityId = commodityId;
    }

    public Long getDockDoorId() {
        return dockDoorId;
    }

    public void setDockDoorId(Long dockDoorId) {
        this.dockDoorId = dockDoorId;
    }

    public Long getEquipmentStatusId() {
        return equipmentStatusId;
    }

    public void setEquipmentStatusId(Long equipmentStatusId) {
        this.equipmentStatusId = equipmentStatusId;
    }

    public Long getParkingSpotId() {
        return parkingSpotId;
    }

    public void setParkingSpotId(Long parkingSpotId) {
        this.parkingSpotId = parkingSpotId;
    }

    public Long getShipmentId() {
        return shipmentId;
    }

    public void setShipmentId(Long shipmentId) {
        this.shipmentId = shipmentId;
    }

    public String getCarrierName() {
        return carrierName;
    }

    public void setCarrierName(String carrierName) {
        this.carrierName = carrierName;
    }

    public String getCommodityName() {
        return commodityName;
    }

    public void setCommodityName(String commodityName) {
        this.commodityName = commodityName;
    }

    public String getDockDoorName() {
        return dockDoorName;
    }

    public void setDockDoorName(String dockDoorName) {
        this.dockDoorName = dockDoorName;
    }

    public String getEquipmentStatusName() {
        return equipmentStatusName;
    }

    public void setEquipmentStatusName(String equipmentStatusName) {
        this.equipmentStatusName = equipmentStatusName;
    }

    public String getEquipmentTypeName() {
        return equipmentTypeName;
    }

    public void setEquipmentTypeName(String equipmentTypeName) {
        this.equipmentTypeName = equipmentTypeName;
    }

    public String getInventoryStatus() {
        return inventoryStatus;
    }

    public void setInventoryStatus(String inventoryStatus) {
        this.inventoryStatus = inventoryStatus;
    }

    public String getLocationType() {
        return locationType;
    }

    public void setLocationType(String locationType) {
        this.locationType = locationType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParkingSpotName() {
        return parkingSpotName;
    }

    public void setParkingSpotName(String parkingSpotName) {
        this.parkingSpotName = parkingSpotName;
    }

    /**
     * Returns null when the JSON had no rfid key and setRfid was never called.
     */
    public String getRfid() {
        return rfid;
    }

    public void setRfid(String rfid) {
        this.rfid = rfid;
    }

    public String getShipmentNumber() {
        return shipmentNumber;
    }

    public void setShipmentNumber(String shipmentNumber) {
        this.shipmentNumber = shipmentNumber;
    }
}
