/*
 * Pins down JSONHelper's lenient readers and its all-or-nothing conversion of an array to a list
 * of objects. It runs under Robolectric because org.json comes from the Android platform.
 */
package tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONHelperTest {

    @Test
    public void readersAreLenient() throws Exception {
        JSONObject json = new JSONObject("{\"EnableMCost\":\" Yes \",\"Posted\":\"0\",\"Rate\":\"1.5\","
                + "\"Qty\":\"7\",\"BrandName\":\"Ocean\",\"Bad\":\"x\"}");
        // " Yes " has spaces around it, so getBoolean must trim; "0" and a missing key both read
        // as false.
        assertTrue(JSONHelper.getBoolean(json, "EnableMCost"));
        assertFalse(JSONHelper.getBoolean(json, "Posted"));
        assertFalse(JSONHelper.getBoolean(json, "Missing"));
        // With false the key matches regardless of case, so "rate" finds Rate; with the default,
        // "brandname" finds nothing and gives "".
        assertEquals(1.5f, JSONHelper.getFloat(json, "rate", false), 0f);
        // Text that does not parse gives 0 instead of throwing.
        assertEquals(0f, JSONHelper.getFloat(json, "Bad"), 0f);
        assertEquals(7, JSONHelper.getInt(json, "Qty"));
        assertEquals(0, JSONHelper.getInt(json, "Bad"));
        assertEquals("Ocean", JSONHelper.getString(json, "brandname", false));
        assertEquals("", JSONHelper.getString(json, "brandname"));
    }

    @Test
    public void oneNonObjectElementEmptiesTheList() throws Exception {
        assertEquals(2, JSONHelper.getJSONObjectListFromJSONArray(new JSONArray("[{},{}]")).size());
        // One number among objects empties the whole result rather than being dropped; null gives
        // an empty list.
        assertEquals(0, JSONHelper.getJSONObjectListFromJSONArray(new JSONArray("[{},1]")).size());
        assertEquals(0, JSONHelper.getJSONObjectListFromJSONArray(null).size());
    }
}
