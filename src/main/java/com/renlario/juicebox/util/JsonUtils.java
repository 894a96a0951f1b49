package com.renlario.juicebox.util;

import org.json.JSONObject;

public class JsonUtils
{

    /**
     * A missing key gives defaultVal. Values that optInt reads as 1 or 0 map to true or false.
     * Anything else goes through optBoolean.
     */
    public static boolean optFlag(JSONObject obj, String property, boolean defaultVal)
    {
        if (obj.opt(property) == null)
            return defaultVal;

        int ival = obj.optInt(property, -1);

        if (ival == 1)
            return true;
        else if (ival == 0)
            return false;
        else
            return obj.optBoolean(property, defaultVal);
    }

    public static String optStringOrDefault(JSONObject json, String key, String defaultVal)
    {
        // Picks the key name to read: a present key wins even if its string is empty.
        return json.has(key)?key:defaultVal;
    }
}
