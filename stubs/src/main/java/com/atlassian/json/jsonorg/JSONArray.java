// Stand-in for the host's JSON array, handing on to Gson.
package com.atlassian.json.jsonorg;

import com.google.gson.JsonArray;

public class JSONArray {
    private final JsonArray array;

    JSONArray(JsonArray array) {
        this.array = array;
    }

    public int length() {
        return array.size();
    }

    public JSONObject getJSONObject(int index) {
        return new JSONObject(JSONObject.read(() -> array.get(index).getAsJsonObject(), "Entry " + index + " is not a JSON object"));
    }
}
