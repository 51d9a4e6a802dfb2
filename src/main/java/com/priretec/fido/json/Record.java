/*
 * Groups a Reading, a VersionInfo and a Stamp under an int id, and converts the whole tree to and
 * from JSON with Gson, with each nested object as a nested JSON object.
 */
package com.priretec.fido.json;

import com.priretec.fido.tlv.TlvMessage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.oms.auth.command2.AuthSigner;

public class Record {

	private Reading reading;

	private VersionInfo extra;

	private Stamp stamp;

	/**
	 * A primitive, so a message without an id parses as 0, and toJson always writes it out.
	 */
	private int id;

	public Record() {

	}

	public Reading getReading() {
		return reading;
	}

	public VersionInfo getExtra() {
		return extra;
	}

	public Stamp getStamp() {
		return stamp;
	}

	public int getId() {
		return id;
	}

	public void setReading(Reading reading) {
		this.reading = reading;
	}

	public void setExtra(VersionInfo extra) {
		this.extra = extra;
	}

	public void setStamp(Stamp stamp) {
		this.stamp = stamp;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String toJson() {
		GsonBuilder builder = new GsonBuilder();
		builder.setPrettyPrinting();
		return builder.create().toJson(this);
	}

	/**
	 * Nested objects missing from the JSON stay null, so getReading, getExtra and getStamp can
	 * return null after parsing.
	 */
	public static Record fromJson(String json) throws Exception {
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.setPrettyPrinting();
		Gson gson = gsonBuilder.create();
		try {
			return gson.fromJson(json, Record.class);
		}
		catch(JsonSyntaxException e) {
			throw new Exception(AuthSigner.decryptString(""));
		}
	}

    /**
     * Nested values print through their own toString, and a null one prints as null.
     */
    @Override
    public String toString() {
	return TlvMessage.decryptString("")
		+ this.id
		+ AuthSigner.decryptString("")
		+ this.extra
		+ TlvMessage.decryptString("")
		+ this.reading
		+ AuthSigner.decryptString("")
		+ this.stamp
		+ TlvMessage.decryptString("");
    }

}
