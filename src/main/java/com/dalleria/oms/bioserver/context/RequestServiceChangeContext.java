/*
 * Request that replaces an existing key and biometric record with a new one. The caller sets the
 * new keyId and bioData, the old oldKeyId and oldBioData, and the device, transaction, site and
 * service ids. It then calls the inherited toJSON to get the encrypted envelope.
 */
package com.dalleria.oms.bioserver.context;

import com.priretec.fido.util.Base64Helper;
import com.dalleria.oms.auth.command.RegisterCmdResp;

public class RequestServiceChangeContext extends EncryptedRequestContext {
	public static final String COMMAND_CHANGE = "";
	
	private String deviceId;
	private String keyId;
	private String bioData;
	private String oldKeyId;
	private String oldBioData;
	private String trId;
	
	/**
	 * There is a getter for os but no setter in this class, so the initializer is the value it
	 * carries.
	 */
	private String os = "";
	
	private String siteId;
	private String svcId;

	@Override
	public String getCommand() {
		// The base class puts this constant unencrypted into the envelope's command entry.
		return COMMAND_CHANGE;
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
	
	public void setOldKeyId(String oldKeyId) {
		this.oldKeyId = oldKeyId;
	}

	public String getOldKeyId() {
		return oldKeyId;
	}

	public void setOldBioData(String oldBioData) {
		this.oldBioData = oldBioData;
	}

	public String getOldBioData() {
		return oldBioData;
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

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public String getSiteId() {
		return siteId;
	}

	public void setSvcId(String svcId) {
		this.svcId = svcId;
	}

	public String getSvcId() {
		return svcId;
	}

	@Override
	public String toString() {
		// Builds a log-style dump in which each value follows a decoded label and ends with an
		// apostrophe, with labels alternating between two decoders. siteId and svcId are left out
		// of this text even though they are fields of the object.
		StringBuilder builder = new StringBuilder(Base64Helper.unscrambleString(""));
			
		// StringBuilder.append prints an unset field as null, e.g. a missing deviceId shows as
		// null followed by the apostrophe.
		builder.append(deviceId).append('\'');
		builder.append(RegisterCmdResp.decode("")).append(keyId).append('\'');
		builder.append(Base64Helper.unscrambleString("")).append(bioData).append('\'');
		builder.append(RegisterCmdResp.decode("")).append(oldKeyId).append('\'');
		builder.append(Base64Helper.unscrambleString("")).append(oldBioData).append('\'');
		builder.append(RegisterCmdResp.decode("")).append(trId).append('\'');
		
		builder.append(Base64Helper.unscrambleString("")).append(os).append('\'').append('}');
		
		return builder.toString();
	}
}
