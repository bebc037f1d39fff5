/*
 * Formatting helpers for log output; both return the text null for null input.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lays out JSON and map texts for the log.
 */
public class LogUtils {
    /**
     * Indents a JSON object or array; any other text is returned as it is.
     */
    public static String prepareJson(String json) {
        if (json == null)
            return "null";
        try {
            String trimmed = json.trim();
            // A leading [ picks the array parser. Anything else, including an empty string, is
            // tried as an object, and a parse failure returns the untrimmed input.
            if (trimmed.startsWith("["))
                return new JSONArray(trimmed).toString(2);
            return new JSONObject(trimmed).toString(2);
        } catch (JSONException e) {
            return json;
        }
    }

    /**
     * Puts each entry of a map's text ({a=1, b=2}) on its own line.
     */
    public static String prepareMap(String map) {
        // For example, {a=1, b=2} becomes {a=1, with b=2} on the next line; a comma and space
        // inside a value are split too.
        return map == null ? "null" : map.replace(", ", ",\n");
    }
}
