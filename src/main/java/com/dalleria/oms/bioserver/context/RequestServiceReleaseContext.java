/*
 * Request to release keys on a device in one call. It carries an array of key ids along with the
 * device and transaction ids, and the base class encrypts it through toJSON.
 */
package com.dalleria.oms.bioserver.context;

import com.dalleria.oms.asm.enroll.SdCardFileIo;
import com.dalleria.oms.auth.utility.crypto.CertificateFieldParser;

import java.util.Arrays;

public class RequestServiceReleaseContext extends EncryptedRequestContext {
	public static final String COMMAND_RELEASE = "";
	
	private String deviceId;
	/**
	 * setKeyIds keeps the caller's array itself, so later changes to that array show up in the
	 * next toJSON or toString.
	 */
	private String[] keyIds;
	private String trId;
	
	private String os = "";
	
	@Override
	public String getCommand() {
		return COMMAND_RELEASE;
	}
	
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceId() {
		return deviceId;
	}
	
	public void setKeyIds(String[] keyIds) {
		this.keyIds = keyIds;
	}
	
	public String[] getKeyIds() {
		return keyIds;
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
		StringBuilder builder = new StringBuilder(SdCardFileIo.xorDecode(""));
			
		builder.append(deviceId).append('\'');
		// Arrays.toString renders the ids as a bracketed list, e.g. [k1, k2], or null for a null
		// array. Unlike the other values, no apostrophe follows it.
		builder.append(CertificateFieldParser.xorDecodeTag("")).append(Arrays.toString(keyIds));
		builder.append(SdCardFileIo.xorDecode("")).append(trId).append('\'');
		
		builder.append(CertificateFieldParser.xorDecodeTag("")).append(os).append('\'').append('}');
		
		return builder.toString();
	}
}
