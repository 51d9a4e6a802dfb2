/*
 * Request for the lock status of a key on a device, identified by deviceId, keyId and the site and
 * service ids. The inherited toJSON serializes and encrypts it.
 */
package com.dalleria.oms.bioserver.context;

import com.dalleria.oms.asm.api.dialog.ui.pin.PinUtil;
import com.dalleria.oms.auth.storage2.KeyRecord2;

public class RequestServiceLockStatusContext extends EncryptedRequestContext {
	public static final String COMMAND_LOCKSTATUS = "";
	
	private String deviceId;
	private String keyId;

	/**
	 * This class has neither a setter nor a getter for os, so its initializer is the only value it
	 * holds.
	 */
	private String os = "";
	private String siteId;
	private String svcId;

	@Override
	public String getCommand() {
		return COMMAND_LOCKSTATUS;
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
		// Unlike the change and verify dumps, this one includes siteId and svcId; labels alternate
		// between two decoders.
		StringBuilder builder = new StringBuilder(PinUtil.decode(""));
			
		builder.append(deviceId).append('\'');
		builder.append(KeyRecord2.unscramble("")).append(keyId).append('\'');
		
		builder.append(PinUtil.decode("")).append(os).append('\'');
		
		builder.append(KeyRecord2.unscramble("")).append(siteId).append('\'');
		builder.append(PinUtil.decode("")).append(svcId).append('\'');
		
		// The brace is appended separately because every value line above already ends with its
		// own apostrophe.
		builder.append('}');
		return builder.toString();
	}
	
	/**
	 * Only delegates to the base class, so the envelope format is the same as for the other
	 * contexts.
	 */
	@Override
	public String toJSON() {
		return super.toJSON();
	}
}
