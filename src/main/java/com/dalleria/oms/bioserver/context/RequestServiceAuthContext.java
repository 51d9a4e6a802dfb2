/*
 * Carries the values of a service-authentication request for the bio server, with one setter for
 * each value and getCommand reporting COMMAND_SERVICE_AUTH to the EncryptedRequestContext base.
 * The setters store their arguments as given, with no checks, so a null stays null. Every field is
 * null until it is set, except os, which starts empty.
 */
package com.dalleria.oms.bioserver.context;

/** Bio-server authentication request (the command value is hidden like those of its siblings). */
public class RequestServiceAuthContext extends EncryptedRequestContext {
	public static final String COMMAND_SERVICE_AUTH = "";

	private String deviceId;
	private String keyId;
	private String bioData;
	private String trId;

	private String os = "";
	private String aaid;

	@Override
	public String getCommand() {
		return COMMAND_SERVICE_AUTH;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}

	public void setBioData(String bioData) {
		this.bioData = bioData;
	}

	public void setTrId(String trId) {
		this.trId = trId;
	}

	public void setAaid(String aaid) {
		this.aaid = aaid;
	}
}
