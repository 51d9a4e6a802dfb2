/*
 * Reads and writes UAF messages through the shared GJson instance, converting between the message
 * object and its array form.
 */
package com.priretec.fido.uaf.protocol;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.priretec.fido.uaf.application.GJson;

// UAF protocol messages travel as a JSON array holding one message per protocol version.
class UAFMessageBase {

    static <T> T fromJson(String json, Class<T> type) {
        JsonElement e = JsonParser.parseString(json);
        // Only the first array element is read; a bare object is used as it is, and an empty array
        // throws IndexOutOfBoundsException.
        if (e.isJsonArray()) e = e.getAsJsonArray().get(0);
        return GJson.gson.fromJson(e, type);
    }

    static String toJson(Object message) {
        // Wraps the single message, so {"op":1} becomes [{"op":1}].
        return "[" + GJson.gson.toJson(message) + "]";
    }
}
