// Stand-in for the host's JSON object, handing on to Gson.
package com.atlassian.json.jsonorg;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class JSONObject {
    private final JsonObject object;

    public JSONObject(String json) {
        this(read(() -> JsonParser.parseString(json).getAsJsonObject(), "Not a JSON object: " + json));
    }

    JSONObject(JsonObject object) {
        this.object = object;
    }

    public JSONObject getJSONObject(String key) {
        return new JSONObject(read(() -> get(key).getAsJsonObject(), key + " is not a JSON object"));
    }

    public JSONArray getJSONArray(String key) {
        return new JSONArray(read(() -> get(key).getAsJsonArray(), key + " is not a JSON array"));
    }

    public String getString(String key) {
        return read(() -> get(key).getAsString(), key + " is not a string");
    }

    private JsonElement get(String key) {
        JsonElement value = object.get(key);
        if (value == null) {
            throw new IllegalStateException(key + " not found");
        }
        return value;
    }

    static <T> T read(java.util.function.Supplier<T> reader, String message) {
        try {
            return reader.get();
        } catch (RuntimeException e) {
            throw new JSONException(message, e);
        }
    }
}
