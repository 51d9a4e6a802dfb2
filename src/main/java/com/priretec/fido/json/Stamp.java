package com.priretec.fido.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.oms.asm.StringCodec;
import com.dalleria.oms.auth.command2.AuthSettings;

/**
 * Holds a long and two short values, which Record nests under its stamp field, converted to and
 * from JSON by Gson.
 */
public class Stamp {

	private short zone;
	/**
	 * Stored as a long, so values beyond the int range survive parsing and writing.
	 */
	private long millis;
	private short offset;
	
	public Stamp() {
		
	}

	public short getOffset() {
		return offset;
	}

	public short getZone() {
		return zone;
	}

	public long getMillis() {
		return millis;
	}

	public void setOffset(short offset) {
		this.offset = offset;
	}

	public void setZone(short zone) {
		this.zone = zone;
	}

	public void setMillis(long millis) {
		this.millis = millis;
	}

	
    public String toJson() {
        GsonBuilder builder = new GsonBuilder();
        builder.setPrettyPrinting();
        return builder.create().toJson(this);
    }


	/**
	 * Fields absent from the JSON stay 0, and malformed input becomes a plain Exception with a
	 * fixed message.
	 */
	public static Stamp fromJson(String json) throws Exception {
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.setPrettyPrinting();
		Gson gson = gsonBuilder.create();
		try {
			return gson.fromJson(json, Stamp.class);
		} catch(JsonSyntaxException e) {
			throw new Exception(StringCodec.decodeString(""));
		}
	}
	
	/**
	 * Prints millis first, then zone and offset, each between decoded labels.
	 */
	@Override
	public String toString() {
		return AuthSettings.decodeStr("")
				+ millis
				+ StringCodec.decodeString("")
				+ zone
				+ AuthSettings.decodeStr("")
				+ offset
				+ StringCodec.decodeString("");
	}
	
}
