/*
 * Verification request carrying the key id and biometric data to check, plus device, transaction,
 * aaid, site and service ids. The inherited toJSON serializes and encrypts the whole object.
 */
package com.dalleria.oms.bioserver.context;

import com.dalleria.oms.asm.context.LocalFailCountContext;
import com.dalleria.oms.auth.storage2.KeyRecord2;

public class RequestServiceVerifyContext extends EncryptedRequestContext {
	/**
	 * getCommand returns this constant, and the base class sends it unencrypted in the envelope.
	 */
	public static final String COMMAND_SERVICE_VERIFY = "";
	
	private String deviceId;
	private String keyId;
	private String bioData;
	private String trId;

	/**
	 * There is a getter for os but no setter, so it stays at its initializer.
	 */
	private String os = "";
	/**
	 * Set only through setAaid; if never set it stays null and prints as null in toString.
	 */
	private String aaid;
	private String siteId;
	private String svcId;

	@Override
	public String getCommand() {
		return COMMAND_SERVICE_VERIFY;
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
	
	public String getOs() {
		return os;
	}

	public void setAaid(String aaid) {
		this.aaid = aaid;
	}

	public String getAaid() {
		return aaid;
	}

	@Override
	public String toString() {
		// The dump covers deviceId, keyId, bioData, trId, os and aaid but omits siteId and svcId;
		// labels alternate between two decoders.
		StringBuilder builder = new StringBuilder(KeyRecord2.unscramble(""));
			
		builder.append(deviceId).append('\'');
		builder.append(LocalFailCountContext.decode("")).append(keyId).append('\'');
		builder.append(KeyRecord2.unscramble("")).append(bioData).append('\'');
		builder.append(LocalFailCountContext.decode("")).append(trId).append('\'');
		
		builder.append(KeyRecord2.unscramble("")).append(os).append('\'');
		builder.append(LocalFailCountContext.decode("")).append(aaid).append('\'');
		// The brace stands alone because aaid's entry already ends with its apostrophe.
		builder.append('}');
		
		return builder.toString();
	}
}
