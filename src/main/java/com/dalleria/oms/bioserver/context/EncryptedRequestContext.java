/*
 * Base class for request payloads sent in encrypted form. A subclass supplies its fields and a
 * command name. toJSON turns the whole object into a JSON envelope: the command in clear, plus the
 * encrypted body and the wrapped key, each Base64URL-encoded.
 */
package com.dalleria.oms.bioserver.context;

import com.dalleria.oms.asm.utility.Base64URLHelper;
import com.dalleria.oms.asm.utility.JsonUtil;
import com.dalleria.oms.bioserver.CryptoHelper;

import org.json.JSONObject;

public abstract class EncryptedRequestContext {
	public final String COMMAND = "command";
	public final String ENC_DATA = "";
	public final String ENC_KEY = "";
	
	/**
	 * Each subclass returns its own constant here; in the envelope it is the one value that is
	 * neither encrypted nor encoded.
	 */
	public abstract String getCommand();
	
	// Serializes this context, encrypts it with a fresh 16-byte key and sends the wrapped key alongside.
	public String toJSON() {
		try {
			// The whole object goes through the shared gson instance, so the body carries whatever
			// fields that instance picks up from the concrete subclass.
			String encData = JsonUtil.gson.toJson(this);
			byte[] aesKey = CryptoHelper.randomBytes(16);
			
			byte[] encDataBytes = CryptoHelper.encrypt(aesKey, encData.getBytes());
			byte[] encKeyBytes = CryptoHelper.wrapKey(aesKey);
			
			JSONObject json = new JSONObject();
			json.put(COMMAND, getCommand());
			json.put(ENC_DATA, Base64URLHelper.encodeToString(encDataBytes));
			json.put(ENC_KEY, Base64URLHelper.encodeToString(encKeyBytes));
			
			return json.toString();
		} catch (Exception err) {
			err.printStackTrace();
			return null;
		}
	}
}
