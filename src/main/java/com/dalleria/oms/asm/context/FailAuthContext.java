/*
 * Carries the fields of one local-authentication failure report and serializes them to JSON
 * through the shared Gson instance. The constructor fixes the command, which has no setter. Every
 * other field is set one by one; unset strings stay null, and resultCode defaults to 0.
 */
package com.dalleria.oms.asm.context;

import com.dalleria.oms.asm.utility.JsonUtil;

public class FailAuthContext {
    /**
     * As a non-static instance field, this value is serialized along with the others under default
     * Gson rules.
     */
    private final String COMMAND_FAILAUTH = "reportLocalAuthFail";
	private String command;
	private String trId;
	private String job;
	private String deviceMac;
	private String packageNm;
	private String aaid;
	private String resultMsg;
	private String reflectFlag;
	private int resultCode;
	
	public FailAuthContext() {
		this.command = COMMAND_FAILAUTH;
	}
	
	/******** Command ********/
	public String getCommand() {
		return this.command;
	}
	
	public void setTrId(String trId) {
		this.trId = trId;	
	}
	
	/******** TrID ********/
	public String getTrId() {
		return this.trId;
	}
	
	/******** Job ********/
	public void setJob(String job) {
		this.job = job;	
	}
	
	public String getJob() {
		return this.job;
	}
	
	/******** DeviceMac ********/
	public void setDeviceMac(String deviceMac) {
		this.deviceMac = deviceMac;	
	}
	
	public String getDeviceMac() {
		return this.deviceMac;
	}
	
	/******** PackageNm ********/
	public void setPackageNm(String packageNm) {
		this.packageNm = packageNm;	
	}
	
	public String getPackageNm() {
		return this.packageNm;
	}
	
	/******** AAID ********/
	public void setAaid(String aaid) {
		this.aaid = aaid;	
	}
	
	public String getAaid() {
		return this.aaid;
	}
	
	/******** ResultMsg ********/
	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;	
	}
	
	public String getResultMsg() {
		return this.resultMsg;
	}
	
	/******** ResultCode ********/
	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;	
	}
	
	public int getResultCode() {
		return this.resultCode;
	}
	
	/******** to JSON String ********/
	public String toJSON() {
		// Emits the fields as they stand, command included; under default Gson settings, null
		// strings are left out.
		return JsonUtil.gson.toJson(this);
	}

	/******** ReflectFlag ********/
	public String getReflectFlag() {
		return reflectFlag;
	}

	public void setReflectFlag(String reflectFlag) {
		this.reflectFlag = reflectFlag;
	}
	
	
}
