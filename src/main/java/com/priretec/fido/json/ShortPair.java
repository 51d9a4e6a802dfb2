/*
 * Holds two short values, converted to and from JSON by Gson; Payload keeps arrays of these.
 */
package com.priretec.fido.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.oms.asm.StringCodec;
import com.dalleria.oms.auth.command2.AuthSigner;

public class ShortPair {

	private short first;
	private short second;

	/**
	 * Gson uses this no-argument constructor when parsing, so both values start at 0 and stay 0 if
	 * absent from the JSON.
	 */
	public ShortPair() {
		
	}

	public ShortPair(short first, short second) {
		this.first = first;
		this.second = second;
	}

	public short getFirst() {
		return first;
	}
	public short getSecond() {
		return second;
	}
	public void setFirst(short first) {
		this.first = first;
	}
	public void setSecond(short second) {
		this.second = second;
	}
    public String toJson() {
        GsonBuilder builder = new GsonBuilder();
        builder.setPrettyPrinting();
        return builder.create().toJson(this);
    }


	/**
	 * Malformed JSON becomes a plain Exception with a fixed message, while empty input returns
	 * null.
	 */
	public static ShortPair fromJson(String json) throws Exception {
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.setPrettyPrinting();
		Gson gson = gsonBuilder.create();
		try {
			return gson.fromJson(json, ShortPair.class);
		}
		catch(JsonSyntaxException e) {
			throw new Exception(StringCodec.decodeString(""));
		}
	}

    @Override
    public String toString() {
	return AuthSigner.decryptString("")
		+ first
		+ StringCodec.decodeString("")
		+ second
		+ AuthSigner.decryptString("");
    }

}
