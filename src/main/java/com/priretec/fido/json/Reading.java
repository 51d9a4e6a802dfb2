/*
 * Holds seven optional numbers in boxed Short and Double fields, so a value that was never set or
 * was absent from the JSON stays null. Getters turn null into 0 and setters always store a value.
 * toJson leaves null fields out, since Gson skips nulls by default, so an unset field reads as 0
 * yet is missing from the JSON.
 */
package com.priretec.fido.json;

import com.priretec.fido.bytes.ByteArrayUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.oms.auth.utility.crypto.CryptoException;

public class Reading {

	private Short first;
	private Double spread;
	private Short third;
	private Double mean;
	private Short second;
	private Double max;
	private Double min;

	public Reading() {
		
	}

	/**
	 * The null check matters because unboxing a null Short would throw NullPointerException.
	 */
	public short getThird() {
		return third == null ? 0 : third;
	}
	public double getMean() {
		return mean == null ? 0 : mean;
	}
	public double getSpread() {
		return spread == null ? 0 : spread;
	}
	public double getMin() {
		return min == null ? 0 : min;
	}
	public double getMax() {
		return max == null ? 0 : max;
	}
	public short getSecond() {
		return second == null ? 0 : second;
	}
	public short getFirst() {
		return first == null ? 0 : first;
	}
	public void setThird(short third) {
		this.third = third;
	}
	public void setMean(double mean) {
		this.mean = mean;
	}
	public void setSpread(double spread) {
		this.spread = spread;
	}
	public void setMin(double min) {
		this.min = min;
	}
	public void setMax(double max) {
		this.max = max;
	}
	public void setSecond(short second) {
		this.second = second;
	}
	public void setFirst(short first) {
		this.first = first;
	}
    public String toJson() {
        GsonBuilder builder = new GsonBuilder();
        builder.setPrettyPrinting();
        return builder.create().toJson(this);
    }

	public static Reading fromJson(String json) throws Exception {
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.setPrettyPrinting();
		Gson gson = gsonBuilder.create();
		try {
			return gson.fromJson(json, Reading.class);
		} catch(JsonSyntaxException e) {
			throw new Exception(ByteArrayUtil.decodeBytes(""));
		}
	}

	/**
	 * Prints the boxed fields as they are, so an unset value shows as null here although its
	 * getter returns 0.
	 */
	@Override
	public String toString() {
		return CryptoException.xorDecodeMessage("")
				+ min
				+ ByteArrayUtil.decodeBytes("")
				+ max
				+ CryptoException.xorDecodeMessage("")
				+ mean
				+ ByteArrayUtil.decodeBytes("")
				+ second
				+ CryptoException.xorDecodeMessage("")
				+ first
				+ ByteArrayUtil.decodeBytes("")
				+ third
				+ CryptoException.xorDecodeMessage("");
	}
}
