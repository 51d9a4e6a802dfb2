/*
 * Collects commands in a Gson JSON array and emits the whole context as JSON, or as Base64URL over
 * that JSON. It also holds static string helpers: xorDecode alters each character, and the other
 * two return their input unchanged.
 */
package com.dalleria.oms.asm.context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.dalleria.oms.asm.utility.Base64URLHelper;
import com.dalleria.oms.asm.utility.JsonUtil;

public class CustomCmdsContext {
	private JsonArray customCmds = null;
	
	public CustomCmdsContext() {
		customCmds = new JsonArray();
	}
	
	/**
	 * Passing null here makes a later addCommand throw a NullPointerException.
	 */
	public void setCustomCmds(JsonArray customCmds) {
		this.customCmds = customCmds;
	}
	
	public JsonArray getCustomCmds() {
	    return customCmds;
	}
	
	/**
	 * Each non-null object is turned into a JSON tree when it is added, so later changes to it are
	 * not reflected; a null object is ignored.
	 */
	public void addCommand(Object ctx) {
	    if (ctx != null) {
	    	JsonElement cmdElem = JsonUtil.gson.toJsonTree(ctx);
	    	customCmds.add(cmdElem);
	    }
	}
	
	public String toJSON() {
		return JsonUtil.gson.toJson(this);
	}
	
	public String toJSONB64() {
		// getBytes uses the platform default charset.
		return Base64URLHelper.encodeToString(toJSON().getBytes());
	}
    
	// Walks the string from the end, XOR-ing characters alternately with 0x14 and 0x64.
	public static String xorDecode(String encoded) {
        int length;
        char[] chars = new char[length = encoded.length()];
        // The last character always gets 0x14, whatever the parity of the length; an empty input
        // yields an empty string.
        int index = length - 1;
        while (index >= 0) {
            chars[index] = (char) (encoded.charAt(index) ^ 0x14);
            --index;
            if (index < 0) {
                break;
            }
            chars[index] = (char) (encoded.charAt(index) ^ 0x64);
            --index;
        }
        return new String(chars);
    }

    /** Hidden-string decoder: returns its argument unchanged. */
    public static String decode(String s) {
        return s;
    }

    /** Hidden-string decoder: returns its argument unchanged. */
    public static String decodeString(String s) {
        return s;
    }
}
