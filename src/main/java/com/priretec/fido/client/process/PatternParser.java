/*
 * Parses the message with Gson and returns the text of header.op.
 */
package com.priretec.fido.client.process;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

// Reads the operation ("Reg", "Auth", "Dereg") from the header of a UAF protocol message.
public class PatternParser {

    public static String getOperation(String uafProtocolMessage) {
        JsonElement e = JsonParser.parseString(uafProtocolMessage);
        // For an array only the first element is read. An empty array, or a missing header or op,
        // throws a runtime exception.
        if (e.isJsonArray()) e = e.getAsJsonArray().get(0);
        return e.getAsJsonObject().getAsJsonObject("header").get("op").getAsString();
    }
}
