/*
 * Lenient readers for org.json objects that return a default (false, an empty string or 0) instead
 * of throwing when a key is missing or its value does not fit. The two-argument forms match the
 * key exactly. With exactKey false, the three-argument forms scan the keys and use the first one
 * equal to the given key ignoring case. A default cannot be told apart from a stored value that
 * equals it.
 */
package tools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nonnull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONHelper
{
    /**
     * Reads the value as text, trims and lowercases it, and accepts "1", "true", "yes" or "on"; "
     * Yes " gives true, while "0", "no" or a missing key give false.
     */
    public static boolean getBoolean(final @Nonnull JSONObject object, final @Nonnull String key)
    {
        boolean result = false;
        try {
            final String val = object.getString(key).trim().toLowerCase();
            result = ("1".equals(val) || "true".equals(val) || "yes".equals(val) || "on".equals(val));
        }
        catch (JSONException ex) {
        }
        return result;
    }

    public static String getString(final @Nonnull JSONObject object, final @Nonnull String key)
    {
        return getString(object, key, true);
    }

    public static String getString(final @Nonnull JSONObject object, final @Nonnull String key, boolean exactKey)
    {
        try {
            if (exactKey) {
                return object.getString(key);
            }
            else {
                // The order of keys() decides which of several case variants wins; both "Name" and
                // "NAME" match "name".
                Iterator<String> iterator = object.keys();
                while (iterator.hasNext()) {
                    final String objKey = iterator.next();
                    if (objKey.equalsIgnoreCase(key)) {
                        return object.getString(objKey);
                    }
                }
            }
        }
        catch (final JSONException ex) {}
        return "";
    }

    public static int getInt(final @Nonnull JSONObject object, final @Nonnull String key)
    {
        return getInt(object, key, true);
    }

    public static int getInt(final @Nonnull JSONObject object, final @Nonnull String key, boolean exactKey)
    {
        try {
            if (exactKey) {
                // getInt also reads numbers stored as text, such as "12"; a value that cannot be
                // read as a number falls through to 0.
                return object.getInt(key);
            }
            else {
                Iterator<String> iterator = object.keys();
                while (iterator.hasNext()) {
                    final String objKey = iterator.next();
                    if (objKey.equalsIgnoreCase(key)) {
                        return object.getInt(objKey);
                    }
                }
            }
        }
        catch (final JSONException ignored) { }
        return 0;
    }

    public static float getFloat(final @Nonnull JSONObject object, final @Nonnull String key)
    {
        return getFloat(object, key, true);
    }

    /**
     * Reads the value as text and parses it with Float.parseFloat, so "3.5" and 3.5 both give
     * 3.5f; the broad catch also turns a NumberFormatException, as from "abc", into 0.
     */
    public static float getFloat(final @Nonnull JSONObject object, final @Nonnull String key, boolean exactKey)
    {
        try {
            if (exactKey) {
                return Float.parseFloat(object.getString(key));
            }
            else {
                Iterator<String> iterator = object.keys();
                while (iterator.hasNext()) {
                    final String objKey = iterator.next();
                    if (objKey.equalsIgnoreCase(key)) {
                        return Float.parseFloat(object.getString(objKey));
                    }
                }
            }
        }
        catch (Exception ignored) { }
        return 0;
    }

    /**
     * A null array gives an empty list; if any element is not an object, the whole result is an
     * empty list rather than the objects read so far.
     */
    public static List<JSONObject> getJSONObjectListFromJSONArray(final JSONArray jsonArray)
    {
        try
        {
            List<JSONObject> objectList = new ArrayList<>();
            for (int index = 0; index < (jsonArray != null ? jsonArray.length() : 0); index++)
            {
                objectList.add(jsonArray.getJSONObject(index));
            }
            return objectList;
        }
        catch (JSONException e)
        {
            return new ArrayList<>();
        }
    }
}
