/*
 * Checks two domain rules without Android. OutCheckAddr.Req.parse turns an array of
 * LocationCheckMsg into a JSON array string in which each point carries its array index next to
 * its coordinates. UserAddr.isValidStoreId accepts a storeId of 12 but rejects a missing one or
 * -1.
 */
package com.norberel.eat.location.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

/** The delivery-check query the address picker sends, and which saved addresses it may offer. */
public class LocationDomainTest {

    @Test
    public void pointStrNumbersEachAddressByItsPosition() {
        LocationCheckMsg first = LocationCheckMsg.obtain();
        first.setLatitude(31.23);
        first.setLongitude(121.47);
        LocationCheckMsg second = LocationCheckMsg.obtain();
        second.setLatitude(39.9);
        second.setLongitude(116.4);

        // parse takes an Object array. The string is parsed back with JsonParser, so the field
        // order in the output does not matter.
        JsonArray points = JsonParser.parseString(OutCheckAddr.Req.parse(new Object[]{first, second})).getAsJsonArray();

        assertEquals(2, points.size());
        JsonObject p1 = points.get(1).getAsJsonObject();
        assertEquals(1, p1.get("index").getAsInt());
        assertEquals(39.9, p1.get("latitude").getAsDouble(), 0);
        assertEquals(116.4, p1.get("longitude").getAsDouble(), 0);
        // The indices follow the input positions, 0 then 1, so answers can be matched back to the
        // addresses.
        assertEquals(0, points.get(0).getAsJsonObject().get("index").getAsInt());
    }

    @Test
    public void noAddressesGiveAnEmptyPointStr() {
        // No input gives an empty string rather than an empty JSON array.
        assertEquals("", OutCheckAddr.Req.parse(new Object[0]));
    }

    @Test
    public void onlyAnAddressWithAStoreIsValid() {
        Gson gson = new Gson();
        assertTrue(gson.fromJson("{\"addrId\":5,\"storeId\":12}", UserAddr.class).isValidStoreId());
        assertFalse(gson.fromJson("{\"addrId\":6}", UserAddr.class).isValidStoreId());
        // -1 fails just as a missing storeId does.
        assertFalse(gson.fromJson("{\"addrId\":7,\"storeId\":-1}", UserAddr.class).isValidStoreId());
    }
}
