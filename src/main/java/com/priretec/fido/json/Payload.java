/*
 * Holds one JSON message as a flat set of number, flag and string fields, plus arrays of
 * SessionRecord, ShortPair and a two-level array of Record, read and written with Gson. Gson fills
 * the private fields directly, so parsing needs no setters. Fields absent from the JSON keep Java
 * defaults: 0 or false for primitives, null for strings and arrays. toString builds a readable
 * dump of every field between decoded labels.
 */
package com.priretec.fido.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.oms.auth.utility.crypto.CryptoBox;
import com.dalleria.oms.auth.utility.crypto.MessageEncoder;

import java.util.Arrays;

public class Payload {

    private String token;
    private int count;
    private String[] names;
    private short[] values;
    private short size;
    private short kind;
    private String hash;
    private String label;
    private short rank;
    private short index;
    private short level;
    private boolean enabled;
    private String sessionId;
    private short code;
    private String uuid;
    /**
     * Each element is read and written by Gson as a nested JSON object, and a JSON null element
     * stays null in the array.
     */
    private SessionRecord[] entries;
    private ShortPair[] items;
    /**
     * An array of arrays in JSON; rows may differ in length because Gson builds each inner array
     * separately.
     */
    private Record[][] groups;

    /**
     * Pretty printing affects only output, so this parses like a default Gson. Empty input gives
     * null rather than an exception, while malformed JSON is replaced by a plain Exception with a
     * fixed message and no cause.
     */
    public static Payload fromJson(String json) throws Exception {
	GsonBuilder gsonBuilder = new GsonBuilder();
	gsonBuilder.setPrettyPrinting();
	Gson gson = gsonBuilder.create();
	try {
	    return gson.fromJson(json, Payload.class);
	} catch (JsonSyntaxException e) {
	    throw new Exception(CryptoBox.xorStringChars(""));
	}
    }

    public String getToken() {
	return token;
    }

    public String getSessionId() {
	return sessionId;
    }

    public int getCount() {
	return count;
    }

    /**
     * Returns the stored array itself, so changes the caller makes show in this object and in
     * later toJson output.
     */
    public String[] getNames() {
	return names;
    }
    public short[] getValues() {
	return values;
    }
    public short getSize() {
	return size;
    }

    public short getKind() {
	return kind;
    }

    public String getHash() {
	return hash;
    }

    public String getLabel() {
	return label;
    }

    public short getRank() {
	return rank;
    }

    public short getIndex() {
	return index;
    }

    public short getLevel() {
	return level;
    }

    public short getCode() {
	return code;
    }

    public String getUuid() {
	return uuid;
    }

    public SessionRecord[] getEntries() {
	return entries;
    }

    public ShortPair[] getItems() {
	return items;
    }

    public Record[][] getGroups() {
	return groups;
    }

    public boolean isEnabled() {
	return enabled;
    }

    public void setToken(String token) {
	this.token = token;
    }

    public void setSessionId(String sessionId) {
	this.sessionId = sessionId;
    }

    public void setCount(int count) {
	this.count = count;
    }

    public void setNames(String[] names) {
	this.names = names;
    }
    
    public void setValues(short[] values) {
        this.values = values;
    }

    public void setSize(short size) {
	this.size = size;
    }

    public void setKind(short kind) {
	this.kind = kind;
    }

    public void setHash(String hash) {
	this.hash = hash;
    }

    public void setLabel(String label) {
	this.label = label;
    }

    public void setRank(short rank) {
	this.rank = rank;
    }

    public void setIndex(short index) {
	this.index = index;
    }

    public void setLevel(short level) {
	this.level = level;
    }

    public void setEnabled(boolean enabled) {
	this.enabled = enabled;
    }

    public void setCode(short code) {
	this.code = code;
    }

    public void setUuid(String uuid) {
	this.uuid = uuid;
    }

    public void setEntries(SessionRecord[] entries) {
	this.entries = entries;
    }

    public void setItems(ShortPair[] items) {
	this.items = items;
    }

    public void setGroups(Record[][] groups) {
	this.groups = groups;
    }

    // the name under which oms AuthSetup calls toJson()
    public String toJson3() {
        return toJson();
    }

    public String toJson() {
        GsonBuilder builder = new GsonBuilder();
        builder.disableHtmlEscaping();
        builder.setPrettyPrinting();
        return builder.create().toJson(this);
    }

    @Override
    public String toString() {
	// Arrays go through Arrays.toString, so elements of items, entries and names print through
	// their own toString, and a null array prints as null.
	return MessageEncoder.decodeText("")
		+ this.token
		+ CryptoBox.xorStringChars("")
		+ this.hash
		+ MessageEncoder.decodeText("")
		+ this.kind
		+ CryptoBox.xorStringChars("")
		+ Arrays.toString(this.items)
		+ MessageEncoder.decodeText("")
		+ this.sessionId
		+ CryptoBox.xorStringChars("")
		+ this.size
		+ MessageEncoder.decodeText("")
		+ this.level
		+ CryptoBox.xorStringChars("")
		+ Arrays.toString(this.values)
		+ MessageEncoder.decodeText("")
		+ Arrays.toString(this.groups)
		+ CryptoBox.xorStringChars("")
		+ this.rank
		+ MessageEncoder.decodeText("")
		+ this.index
		+ CryptoBox.xorStringChars("")
		+ this.count
		+ MessageEncoder.decodeText("")
		+ this.enabled
		+ CryptoBox.xorStringChars("")
		+ this.code
		+ MessageEncoder.decodeText("")
		+ this.uuid
		+ CryptoBox.xorStringChars("")
		+ Arrays.toString(this.entries)
		+ MessageEncoder.decodeText("")
		+ Arrays.toString(this.names)
		+ CryptoBox.xorStringChars("")
		+ this.label
		+ MessageEncoder.decodeText("");
    }

}
