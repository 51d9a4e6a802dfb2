/*
 * Holds a server challenge plus optional custom data and extension strings, all kept in their
 * Base64URL text form. It derives a custom challenge from them as an HMAC-SHA256 keyed with the
 * server challenge text. The *Msg accessors convert between plain UTF-8 text and the stored
 * encoded fields, so callers may set either form. The challenge is computed from the fields at
 * call time, so set all of them before calling getCustomChallenge or verifyCustomChallenge. The
 * object is carried as JSON through the shared Gson instance.
 */
package com.dalleria.oms.asm.context;

import com.google.gson.JsonSyntaxException;
import com.dalleria.oms.asm.utility.Base64URLHelper;
import com.dalleria.oms.asm.utility.JsonUtil;

import java.io.UnsupportedEncodingException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CustomChallengeContext {
	private String serverChallenge;
	private String customData;
	private String extension;
	private String customChallengeVersion;
	
	public String getServerChallenge() {
		return this.serverChallenge;
	}
	
	public byte[] getServerChallengeBytes() {
		return Base64URLHelper.decode(this.serverChallenge);
	}
	
	public void setServerChallenge(String serverChallenge) {
		this.serverChallenge = serverChallenge;
	}
	
	public String getCustomData() {
		return this.customData;
	}
	
	public void setCustomData(String customData) {
		this.customData = customData;
	}
	
	public String getExtension() {
		return this.extension;
	}
	
	public void setExtension(String extension) {
		this.extension = extension;
	}
	
	public void setCustomChallengeVersion(String customChallengeVersion){
		this.customChallengeVersion = customChallengeVersion;
	}
	
	public String getCustomChallengeVersion(){
		return this.customChallengeVersion;
	}
	
	public String getCustomDataMsg() {
		try {
			// A null, empty or whitespace-only field reads as no message; otherwise the stored
			// text is decoded from Base64URL and read as UTF-8.
			if (this.customData != null && this.customData.trim().length() != 0)
			{
				return new String(Base64URLHelper.decode(this.customData), "UTF-8");
			}
			else
			{
				return null;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public void setCustomDataMsg(String customDataMsg) {
		try {
			// customDataMsg must not be null: getBytes would throw a NullPointerException, which
			// this catch does not handle.
			this.customData = Base64URLHelper.encodeToString(customDataMsg.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	public String getExtensionMsg() {
		try {
			if (this.extension != null && this.extension.trim().length() != 0)
			{
				return new String(Base64URLHelper.decode(this.extension), "UTF-8");
			}
			else
			{
				return null;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public void setExtensionMsg(String extensionMsg) {
		try {
			// Same contract as setCustomDataMsg: a null extensionMsg throws a NullPointerException
			// that escapes this method.
			this.extension = Base64URLHelper.encodeToString(extensionMsg.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	public String getCustomChallenge() {
		try {
			// Any failure, including a null result from the MAC step, ends in a null return.
			return Base64URLHelper.encodeToString(getCustomChallengeBytes());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public byte[] getCustomChallengeBytes() {
		try {
			// The key is the UTF-8 bytes of the encoded challenge text, not its decoded bytes; a
			// null serverChallenge throws here, and the method returns null.
			byte[] key = this.serverChallenge.getBytes("UTF-8");
			SecretKeySpec secretKey = new SecretKeySpec(key, "HmacSHA256");
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(secretKey);
			// Only length is checked here, so whitespace-only data still enters the MAC, unlike in
			// getCustomDataMsg; the encoded text is fed with the platform default charset.
			if (this.customData != null && this.customData.length() != 0) {
				mac.update(this.customData.getBytes());
			}
			if (this.extension != null && this.extension.length() != 0) {
				mac.update(this.extension.getBytes());
			}
			return mac.doFinal();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public boolean verifyCustomChallenge(String customChallenge) {
		if (customChallenge == null)
			return false;
		
		try {
			// Recomputes the challenge from the current fields; if the recomputed value is null,
			// equals returns false.
			return customChallenge.equals(getCustomChallenge());
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public String toJSON() {
		return JsonUtil.gson.toJson(this);
	}
	
	public static CustomChallengeContext fromJSON(String jsonString) throws JsonSyntaxException {
	    return JsonUtil.gson.fromJson(jsonString, CustomChallengeContext.class);
	}
}
