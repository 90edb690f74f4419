/*
 * Checks how the app picks parking spots and dock doors for a position or an RFID tag, once
 * through the Dart channels and streams and once on NearestLocationUtil directly. Both tests share
 * SPOTS, a list of two close parking spots and one dock door.
 */
package app.garlano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.renrelin.drivebyinventory.domain.Equipment;
import app.renrelin.nearestlocation.NearestLocationUtil;
import app.renrelin.nearestlocation.models.LatLng;
import app.renrelin.nearestlocation.models.Spot;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NearestLocationTest {

    /**
     * P-101 and P-102 differ by only 0.00005 degrees of longitude, so the nearest-spot choice
     * turns on small offsets.
     */
    static final String SPOTS = "[{\"id\":101,\"name\":\"P-101\",\"latitude\":41.88092,\"longitude\":-87.6297},"
            + "{\"id\":102,\"name\":\"P-102\",\"latitude\":41.88092,\"longitude\":-87.62965},"
            + "{\"id\":7,\"name\":\"D-7\",\"latitude\":41.8812,\"longitude\":-87.6290}]";

    @Test
    public void nearestSpotStreamsForThePositionAndIsFoundByName() throws Exception {
        DartSide dart = new DartSide();
        // Prepends an unnamed spot at 0,0; SPOTS holds only one "[", so replace touches just the
        // opening bracket.
        dart.call("nativeLoadSpots", "allSpotsList", SPOTS.replace("[", "[{\"id\":9,\"latitude\":0,\"longitude\":0},"));
        // 41.88093,-87.62964 is 0.00001 degrees of longitude from P-102 and 0.00006 from P-101, so
        // P-102 must win.
        dart.call("nativeLoadPosition", "latitude", "41.88093", "longitude", "-87.62964");
        List<Object> nearest = dart.listen("nearestLocationStream");
        List<Object> byTag = dart.listen("nearestLocationStreamUsingRFID");
        DartSide.waitFor("the nearest spot", 5, () -> !nearest.isEmpty());
        // After the position stream is cancelled the RFID stream must keep emitting, so the two
        // are cancelled independently.
        dart.dart.cancel("nearestLocationStream", null);
        int tagged = byTag.size();
        DartSide.waitFor("the RFID stream to go on", 5, () -> byTag.size() > tagged);
        dart.dart.cancel("nearestLocationStreamUsingRFID", null);
        assertEquals("{\"id\":102,\"name\":\"P-102\",\"latitude\":41.88092,\"longitude\":-87.62965}", nearest.get(0));
        // Longitude -87.6290 comes back as -87.629 because the spot is written out from its
        // number. Lookup by name is case-sensitive, and a miss answers the string "null".
        assertEquals("{\"id\":7,\"name\":\"D-7\",\"latitude\":41.8812,\"longitude\":-87.629}", dart.call("fetchNearestLocationtoSpot", "name", "D-7"));
        assertEquals("null", dart.call("fetchNearestLocationtoSpot", "name", "d-7"));
    }

    private static Equipment equipment(long id, String rfid, String spotName, String doorName) {
        Equipment equipment = new Equipment();
        equipment.setId(id);
        equipment.setName("TRL-" + id);
        equipment.setRfid(rfid);
        equipment.setParkingSpotName(spotName);
        equipment.setDockDoorName(doorName);
        return equipment;
    }

    @Test
    public void equipmentIsMatchedBySpotOrDoorNameElseUnassigned() {
        NearestLocationUtil util = new NearestLocationUtil();
        Map<Long, Equipment> equipments = new HashMap<>();
        // Spot name p-101 in lower case still matches P-101, and the tag lookup r1 below matches
        // R1, so both comparisons ignore case.
        equipments.put(1L, equipment(1, "R1", "p-101", null));
        // A blank spot name falls back to the dock door name.
        equipments.put(2L, equipment(2, "R2", " ", "D-7"));
        // A spot name not in the list yields a placeholder spot named Unassigned with id -1.
        equipments.put(3L, equipment(3, "R3", "P-999", null));
        util.updateSpots(SPOTS, equipments);

        Spot onSpot = util.getNearestSpotUsingRFID("r1");
        assertEquals(Long.valueOf(101), onSpot.id);
        assertEquals("TRL-1", onSpot.equipment);
        assertEquals(Long.valueOf(7), util.getNearestSpotUsingRFID("R2").id);
        Spot unassigned = util.getNearestSpotUsingRFID("R3");
        assertEquals("Unassigned", unassigned.name);
        assertEquals(Long.valueOf(-1), unassigned.id);
        assertNull(util.getNearestSpotUsingRFID(null));

        assertEquals("P-101", util.getNearestSpot(new LatLng(41.8809, -87.6298)).name);
        assertEquals("TRL-1", util.getNearestSpotFromName("P-101").equipment);
        equipments.remove(1L);
        // A new equipment map replaces the old assignments, so P-101 loses TRL-1.
        util.updateSpotsWithNewEquipments(equipments);
        assertNull("a new update clears the spot", util.getNearestSpotFromName("P-101").equipment);
        // A util with no spots loaded answers null.
        assertTrue(new NearestLocationUtil().getNearestSpot(new LatLng(0, 0)) == null);
    }
}
