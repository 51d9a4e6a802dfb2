/*
 * Holds a four-part version number as shorts and converts it to and from pretty-printed JSON with
 * Gson, using the field names as keys. Malformed JSON in fromJson becomes a plain Exception whose
 * message comes from AuthSettings.decodeStr. toString interleaves the parts with strings returned
 * by the unscramble and decodeStr calls.
 */
package com.priretec.fido.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.oms.auth.command.UserNameKeyHandle;
import com.dalleria.oms.auth.command2.AuthSettings;

public class VersionInfo {
	private short major; // major version
	private short minor; // minor version
	private short patch; // patch level
	private short build; // build version

	public static VersionInfo fromJson(String json) throws Exception {
		VersionInfo vi;
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		try {
			// Missing keys leave their parts at 0, and empty input yields null instead of an
			// exception.
			vi = gson.fromJson(json, VersionInfo.class);
		} catch (JsonSyntaxException e) {
			throw new Exception(AuthSettings.decodeStr(""));
		}
		return vi;
	}
	
	public short getPatch() {
		return patch;
	}

	public short getBuild() {
		return build;
	}

	public short getMajor() {
		return major;
	}

	public short getMinor() {
		return minor;
	}
	
	public void setPatch(short patch) {
		this.patch = patch;
	}

	public void setBuild(short build) {
		this.build = build;
	}

	public void setMajor(short major) {
		this.major = major;
	}

	public void setMinor(short minor) {
		this.minor = minor;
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
		// The parts are appended as patch, minor, major, build, so the text does not read in
		// major-to-build order.
		return new StringBuilder(UserNameKeyHandle.unscramble(""))
			.append(patch)
			.append(AuthSettings.decodeStr(""))
			.append(minor)
			.append(UserNameKeyHandle.unscramble(""))
			.append(major)
			.append(AuthSettings.decodeStr(""))
			.append(build)
			.append(UserNameKeyHandle.unscramble(""))
			.toString();	
	}
	
	
}
