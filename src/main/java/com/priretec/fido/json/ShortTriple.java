package com.priretec.fido.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.oms.asm.storage.RegisterInfoReader;
import com.dalleria.oms.auth.utility.crypto.BigIntMath;

/**
 * Holds three short values converted to and from JSON by Gson, in the same way as ShortPair but
 * with a third field.
 */
public class ShortTriple {

    private short first;
    private short second;
    private short third;
    
    public ShortTriple() {
    }

    /**
     * The explicit super() call only runs the Object constructor, and all three fields are set
     * exactly as given.
     */
    public ShortTriple(short first, short second, short third) {
	super();
	this.first = first;
	this.second = second;
	this.third = third;
    }
    public short getThird() {
        return third;
    }
    public short getSecond() {
        return second;
    }
    public short getFirst() {
        return first;
    }
    public void setThird(short third) {
        this.third = third;
    }
    public void setSecond(short second) {
        this.second = second;
    }
    public void setFirst(short first) {
        this.first = first;
    }
    
	/**
	 * Every field is a primitive, so the output always has all three keys, even when a value is 0.
	 */
	public String toJson () {
		  GsonBuilder builder = new GsonBuilder();
		  builder.setPrettyPrinting();
		  return builder.create().toJson(this);
	 }


	/**
	 * Values absent from the JSON stay 0 from the no-argument constructor. Malformed JSON becomes
	 * a plain Exception with a fixed message, without the Gson exception as its cause.
	 */
	public static ShortTriple fromJson(String json) throws Exception {
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.setPrettyPrinting();
		Gson gson = gsonBuilder.create();
		try {
			return gson.fromJson(json, ShortTriple.class);
		}
		catch(JsonSyntaxException e) {
			throw new Exception(BigIntMath.decodeMessage(""));
		}
	}
    
    @Override
    public String toString() {
	return RegisterInfoReader.xorDecode("")
		+ first
		+ BigIntMath.decodeMessage("")
		+ second
		+ RegisterInfoReader.xorDecode("")
		+ third
		+ BigIntMath.decodeMessage("");
    }
}
