/*
 * Singleton that holds spots parsed from JSON and pairs equipment with them. updateSpots replaces
 * the spot list and then rebuilds spotsWithEquipmentsList. That list holds one entry per
 * equipment: a copy of the spot whose name matches the equipment's dock door or parking spot name,
 * or an "Unassigned" entry with id -1. getNearestSpot looks up by great-circle distance and
 * getNearestSpotFromName by exact name, both over spots. getNearestSpotUsingRFID searches the
 * per-equipment list. Equipment here is the drivebyinventory domain class, whose ids are compared
 * as Long.
 */
package app.renrelin.nearestlocation;

import app.renrelin.drivebyinventory.domain.Equipment;
import app.renrelin.nearestlocation.models.LatLng;
import app.renrelin.nearestlocation.models.Spot;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

public class NearestLocationUtil {


    private static NearestLocationUtil mInstance;
    /**
     * Null until updateSpots receives two non-null arguments; each such call replaces the whole
     * list.
     */
    ArrayList<Spot> spots;

    /**
     * Holds copies made per equipment, separate from the Spot objects in spots. It is cleared only
     * when a rebuild actually runs.
     */
    ArrayList<Spot> spotsWithEquipmentsList = new ArrayList<>();

    /**
     * Gson needs this TypeToken to know the element type of ArrayList<Spot> at runtime.
     */
    final Type spotListType = new TypeToken<ArrayList<Spot>>() {
    }.getType();

    public static NearestLocationUtil getInstance() {
        if (mInstance == null) {
            mInstance = new NearestLocationUtil();
        }

        return mInstance;
    }

    /**
     * If either argument is null, the call is ignored and the old spots remain. Malformed JSON
     * makes Gson throw JsonSyntaxException out of this method.
     */
    public void updateSpots(String jsonSpots, Map<Long, Equipment> equipments) {

        if (jsonSpots != null && equipments != null) {
            Gson gson = new Gson();
            spots = gson.fromJson(jsonSpots,
                    spotListType);
            updateSpotsWithNewEquipments(equipments);
        }
    }

    /**
     * The rebuild runs only when both spots and equipments are non-empty; otherwise the previous
     * list and spot details stay as they were. Example: with spots [D1, P5], an equipment whose
     * dockDoorName is "d1" gets a copy of D1 carrying its details, while one naming no known spot
     * gets an "Unassigned" entry with id -1.
     */
    public void updateSpotsWithNewEquipments(Map<Long, Equipment> equipments) {
        if (equipments != null) {
            if (spots != null && spots.size() > 0 && equipments.size() > 0) {

                spotsWithEquipmentsList.clear();

                //Clean first to clear the equipment properties in the spots list
                for (Spot spotDetails : spots) {
                    clearEquipmentDetailsFromSpot(spotDetails);
                }

                for (Equipment equipment : equipments.values()) {
                    boolean match = false;
                    // The dock door name is tried before the parking spot name. Both must be
                    // non-blank on each side and are compared ignoring case. The first matching
                    // spot in list order wins because of the break.
                    for (Spot spotDetails : spots) {
                        //check if the equipment belongs to a dockdoor or parking spot
                        if ((equipment.getDockDoorName() != null && spotDetails.name != null &&
                                !equipment.getDockDoorName().trim().equalsIgnoreCase("") &&
                                !spotDetails.name.trim().equalsIgnoreCase("") &&
                                spotDetails.name.equalsIgnoreCase(equipment.getDockDoorName())) ||
                                (equipment.getParkingSpotName() != null && spotDetails.name != null &&
                                        !equipment.getParkingSpotName().trim().equalsIgnoreCase("")
                                        && !spotDetails.name.trim().equalsIgnoreCase("") &&
                                        spotDetails.name.equalsIgnoreCase(equipment.getParkingSpotName()))

                        ) {
                            match = true;
                            // This also writes onto the shared spot in spots. When several
                            // equipments match one spot, later ones overwrite the fields they
                            // have, and fields they lack keep earlier values.
                            populateEquipmentDetails(spotDetails, equipment);
                            // The copy takes only the name, coordinates and id, so each entry
                            // carries only its own equipment's details.
                            Spot spot = new Spot();
                            spot.name = spotDetails.name;
                            spot.latitude = spotDetails.latitude;
                            spot.longitude = spotDetails.longitude;
                            spot.id = spotDetails.id;
                            populateEquipmentDetails(spot, equipment);
                            spotsWithEquipmentsList.add(spot);
                            break;
                        }

                    }//spots for loop
                    //Means no match found
                    if (!match) {
                        Spot spot = new Spot();
                        spot.name = "Unassigned";
                        spot.id = -1L;
                        populateEquipmentDetails(spot, equipment);
                        spotsWithEquipmentsList.add(spot);
                    }

                }//equipments for loop
            }
        }
    }

    /**
     * Resets every equipment-derived field so details from the previous rebuild do not linger. The
     * name, id and coordinates are kept.
     */
    private void clearEquipmentDetailsFromSpot(Spot spotDetails) {
        spotDetails.equipment = null;
        spotDetails.carrier = null;
        spotDetails.equipmentStatusName = null;
        spotDetails.commodityName = null;
        spotDetails.equipmentTypeName = null;
        spotDetails.shipmentId = null;
        spotDetails.shipmentNumber = null;
        spotDetails.equipmentStatusId = null;
        spotDetails.equipmentId = null;
        spotDetails.parkingSpotId = null;
        spotDetails.commodityId = null;
        spotDetails.rfid = null;
    }

    /**
     * Null strings are skipped. Null or zero ids are skipped too, so a zero id leaves the target
     * field as it was, which is null after clearing or on a new Spot.
     */
    private void populateEquipmentDetails(Spot spotDetails, Equipment equipment) {
        if (equipment.getName() != null) {
            spotDetails.equipment = equipment.getName();
        }
        if (equipment.getCarrierName() != null) {
            spotDetails.carrier = equipment.getCarrierName();
        }
        if (equipment.getEquipmentStatusName() != null) {
            spotDetails.equipmentStatusName = equipment.getEquipmentStatusName();
        }
        if (equipment.getCommodityName() != null) {
            spotDetails.commodityName = equipment.getCommodityName();
        }
        if (equipment.getEquipmentTypeName() != null) {
            spotDetails.equipmentTypeName = equipment.getEquipmentTypeName();
        }
        if (equipment.getShipmentId() != null && !equipment.getShipmentId().equals(0L)) {
            spotDetails.shipmentId = equipment.getShipmentId();
        }
        if (equipment.getShipmentNumber() != null) {
            spotDetails.shipmentNumber = equipment.getShipmentNumber();
        }
        if (equipment.getEquipmentStatusId() != null && !equipment.getEquipmentStatusId().equals(0L)) {
            spotDetails.equipmentStatusId = equipment.getEquipmentStatusId();
        }
        if (equipment.getId() != null && !equipment.getId().equals(0L)) {
            spotDetails.equipmentId = equipment.getId();
        }
        if (equipment.getParkingSpotId() != null && !equipment.getParkingSpotId().equals(0L)) {
            spotDetails.parkingSpotId = equipment.getParkingSpotId();
        }
        if (equipment.getCommodityId() != null && !equipment.getCommodityId().equals(0L)) {
            spotDetails.commodityId = equipment.getCommodityId();
        }
        if (equipment.getRfid() != null) {
            spotDetails.rfid = equipment.getRfid();
        }
    }


    /**
     * Keeps the smallest distance found while scanning. The strict comparison makes ties keep the
     * earlier spot. Returns null when spots is unloaded or empty.
     */
    public Spot getNearestSpot(LatLng latLng) {
        Spot nearestSpot = null;
        double distance = Double.MAX_VALUE;

        if (spots == null || spots.size() == 0)
            return nearestSpot;

        for (Spot sp : spots) {
            double d = distBetween(latLng, sp);
            if (d < distance) {
                distance = d;
                nearestSpot = sp;
            }
        }
        return nearestSpot;
    }

    /**
     * Returns the first entry whose rfid matches, ignoring case. A null nearestRFID matches
     * nothing, because equalsIgnoreCase returns false for null.
     */
    public Spot getNearestSpotUsingRFID(String nearestRFID) {

        if (spotsWithEquipmentsList == null || spotsWithEquipmentsList.size() == 0)
            return null;

        Spot nearestSpot = null;

        for (Spot sp : spotsWithEquipmentsList) {
            if (sp.rfid != null && sp.rfid.equalsIgnoreCase(nearestRFID)) {
                nearestSpot = sp;
                break;
            }
        }
        return nearestSpot;
    }

    /**
     * Compares names exactly, with case, unlike the case-insensitive matching used when assigning
     * equipment.
     */
    public Spot getNearestSpotFromName(String spotName) {

        if (spots == null || spots.size() == 0)
            return null;

        Spot nearestSpot = null;

        for (Spot sp : spots) {
            if (sp.name != null && sp.name.equals(spotName)) {
                nearestSpot = sp;
                break;
            }
        }
        return nearestSpot;
    }

    private float distBetween(LatLng pos1, Spot pos2) {
        return distBetween(pos1.latitude, pos1.longitude, pos2.latitude, pos2.longitude);
    }

    /**
     * Haversine distance: a is the squared half-chord and c the central angle in radians. c is
     * scaled by the Earth radius in miles, then by 1609 metres per mile. Example: points 0.01° of
     * latitude apart give c ≈ 0.0001745, which is about 0.691 miles, or about 1112 m.
     */
    private float distBetween(double lat1, double lng1, double lat2, double lng2) {

        double earthRadius = 3958.75; // in miles

        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);

        double sindLat = Math.sin(dLat / 2);
        double sindLng = Math.sin(dLng / 2);

        double a = Math.pow(sindLat, 2) + Math.pow(sindLng, 2)
                * Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2));

        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

        double dist = earthRadius * c;

        double meterConversion = 1609;

        return (float) (dist * meterConversion);
    }
}
