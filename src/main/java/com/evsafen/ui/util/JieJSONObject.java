/*
 * Wraps the first value JSONTokener reads from the text, which may be an object or an array, and
 * exposes typed getters over it. Keyed getters cast to JSONObject and the keyless list casts to
 * JSONArray, so using the wrong kind throws ClassCastException rather than JSONException. Nested
 * values are wrapped the same way, so reads chain down the tree.
 */
package com.evsafen.ui.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;

/**
 * A JSON object or array read by key; a missing key or a wrong type throws.
 */
public class JieJSONObject {
    private final Object json;

    public JieJSONObject(String text) throws JSONException {
        // nextValue reads only the first value; for text such as 42, json holds a number and every
        // getter then fails on the cast.
        this(new JSONTokener(text).nextValue());
    }

    private JieJSONObject(Object json) {
        this.json = json;
    }

    private JSONObject object() {
        return (JSONObject) json;
    }

    public JieJSONObject getObject(String key) throws JSONException {
        return new JieJSONObject(object().getJSONObject(key));
    }

    public ArrayList<JieJSONObject> getJSONArrayList(String key) throws JSONException {
        return getList(object().getJSONArray(key));
    }

    public ArrayList<JieJSONObject> getJSONArrayList() throws JSONException {
        return getList((JSONArray) json);
    }

    private static ArrayList<JieJSONObject> getList(JSONArray array) throws JSONException {
        ArrayList<JieJSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Items that are not objects or arrays are wrapped too, and they throw only when read.
            list.add(new JieJSONObject(array.get(i)));
        }
        return list;
    }

    public String getString(String key) throws JSONException {
        return object().getString(key);
    }

    public int getInt(String key) throws JSONException {
        return object().getInt(key);
    }

    public double getDouble(String key) throws JSONException {
        return object().getDouble(key);
    }

    public boolean getBoolean(String key) throws JSONException {
        return object().getBoolean(key);
    }

    public boolean contains(String key) {
        return object().has(key);
    }
}
