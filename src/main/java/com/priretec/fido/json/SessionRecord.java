/*
 * A Gson-mapped record of byte and int fields plus a ShortTriple array. fromJson and toJson both
 * build a pretty-printing Gson and map the private fields straight to and from JSON keys of the
 * same names, so renaming a field changes the JSON format. The setters let a caller fill a record
 * before toJson. toString joins every field, with separator strings obtained from decryptString
 * calls placed between the values.
 */
package com.priretec.fido.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.oms.asm.command.AppRegistration;
import com.dalleria.oms.auth.command2.AuthSigner;

import java.util.Arrays;

public class SessionRecord {
	private byte status; 		
	private byte mode;			
	private byte typeCode;		
	private byte channel;		
	private int count;			
	private int total;			
	private byte level;
	/**
	 * Maps to a JSON array of ShortTriple objects; Gson leaves it null when the key is absent and
	 * omits it on output while it is null.
	 */
	private ShortTriple entries[];
	
	public static SessionRecord fromJson(String json) throws Exception {
		SessionRecord sr;
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		try {
			// Gson returns null rather than throwing for empty input, so callers must handle a
			// null record.
			sr = gson.fromJson(json, SessionRecord.class);
		} catch (JsonSyntaxException e) {
			// The JsonSyntaxException is not attached as the cause, so only this message reaches
			// the caller.
			throw new Exception(AuthSigner.decryptString(""));
		}
		return sr;
	}
	
	public byte getStatus() {
		return status;
	}

	public byte getMode() {
		return mode;
	}

	public byte getTypeCode() {
		return typeCode;
	}

	public byte getChannel() {
		return channel;
	}

	public int getTotal() {
		return total;
	}

	public byte getLevel() {
		return level;
	}

	/**
	 * Returns the stored array itself, so a caller's changes to its elements change this record.
	 */
	public ShortTriple[] getEntries() {
		return entries;
	}

	public int getCount() {
		return count;
	}
	
	public void setStatus(byte status) {
		this.status = status;
	}

	public void setMode(byte mode) {
		this.mode = mode;
	}

	public void setTypeCode(byte typeCode) {
		this.typeCode = typeCode;
	}

	public void setChannel(byte channel) {
		this.channel = channel;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setLevel(byte level) {
		this.level = level;
	}

	public void setEntries(ShortTriple[] entries) {
		this.entries = entries;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String toJson() {
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		String json = gson.toJson(this);
	
		return json;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// The output order is count, total, status, mode, typeCode, channel, level, entries, which
		// differs from the field order.
		return new StringBuilder(AppRegistration.decryptString(""))
			.append(count)
			.append(AuthSigner.decryptString(""))
			.append(total)
			.append(AppRegistration.decryptString(""))
			.append(status)
			.append(AuthSigner.decryptString(""))
			.append(mode)
			.append(AppRegistration.decryptString(""))
			.append(typeCode)
			.append(AuthSigner.decryptString(""))
			.append(channel)
			.append(AppRegistration.decryptString(""))
			.append(level)
			.append(AuthSigner.decryptString(""))
			.append(Arrays.toString(entries))
			.append(AppRegistration.decryptString(""))
			.toString();	
	}

}
