package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the APICloud host's call context: the JSON arguments of one JavaScript call and the
 * way back to its callback. Each answer goes to the {@link Callback} given by whoever made the
 * context.
 */
public class UZModuleContext {

    /** Receives each answer: {@code ret} on success, {@code ret} and {@code err} on error. */
    public interface Callback {
        void onAnswer(boolean success, JSONObject ret, JSONObject err, boolean delete);
    }

    private final JSONObject args;
    private final Callback callback;

    public UZModuleContext(JSONObject args, Callback callback) {
        this.args = args;
        this.callback = callback;
    }

    /** "" for a missing key. */
    public String optString(String name) {
        return args.optString(name);
    }

    public int optInt(String name) {
        return args.optInt(name);
    }

    public int optInt(String name, int defaultValue) {
        return args.optInt(name, defaultValue);
    }

    public double optDouble(String name, double defaultValue) {
        return args.optDouble(name, defaultValue);
    }

    public boolean optBoolean(String name, boolean defaultValue) {
        return args.optBoolean(name, defaultValue);
    }

    /** null for a missing key. */
    public JSONObject optJSONObject(String name) {
        return args.optJSONObject(name);
    }

    /** null for a missing key. */
    public JSONArray optJSONArray(String name) {
        return args.optJSONArray(name);
    }

    public void success(JSONObject ret, boolean delete) {
        callback.onAnswer(true, ret, null, delete);
    }

    public void error(JSONObject ret, JSONObject err, boolean delete) {
        callback.onAnswer(false, ret, err, delete);
    }
}
