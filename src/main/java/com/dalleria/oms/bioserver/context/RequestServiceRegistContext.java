/*
 * Registration request pairing a device with a new key id and its biometric data under a
 * transaction id. Callers set the fields and then call the inherited toJSON for the encrypted
 * envelope.
 */
package com.dalleria.oms.bioserver.context;

import com.priretec.fido.util.Base64Helper;
import com.dalleria.oms.auth.utility.crypto.CryptoBox;

public class RequestServiceRegistContext extends EncryptedRequestContext {
	public static final String COMMAND_REG = "";
	
	private String deviceId;
	private String keyId;
	private String bioData;
	private String trId;
	
	/**
	 * Read-only: only a getter exists, so the initializer value is what this request carries.
	 */
	private String os = "";
	
	@Override
	public String getCommand() {
		return COMMAND_REG;
	}
	
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceId() {
		return deviceId;
	}
	
	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}

	public String getKeyId() {
		return keyId;
	}

	public void setBioData(String bioData) {
		this.bioData = bioData;
	}

	public String getBioData() {
		return bioData;
	}
	
	public void setTrId(String trId) {
		this.trId = trId;
	}

	public String getTrId() {
		return trId;
	}
	
	public String getOs() {
		return os;
	}

	@Override
	public String toString() {
		// Lists all five fields in declaration order, each after a decoded label and closed by an
		// apostrophe, with bioData appended as stored.
		StringBuilder builder = new StringBuilder(Base64Helper.unscrambleString(""));
			
		builder.append(deviceId).append('\'');
		builder.append(CryptoBox.decode("")).append(keyId).append('\'');
		builder.append(Base64Helper.unscrambleString("")).append(bioData).append('\'');
		builder.append(CryptoBox.decode("")).append(trId).append('\'');
		
		builder.append(Base64Helper.unscrambleString("")).append(os).append('\'').append('}');
		
		return builder.toString();
	}
}
