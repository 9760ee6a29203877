// Stand-in for the host's JSON library error.
package com.atlassian.json.jsonorg;

public class JSONException extends RuntimeException {
    public JSONException(String message, Throwable cause) {
        super(message, cause);
    }
}
