/*
 * Holds lock and failure-count state for local authentication. The state is carried as JSON
 * through the shared Gson instance, or written into an Android Bundle under the PROTOCOL_* keys.
 * Every int field except limitTarget starts at -1, and the two time strings start at "0", so a
 * value never set reads as -1 or "0" rather than being absent. limitTarget starts at 0.
 */
package com.dalleria.oms.asm.context;

import android.os.Bundle;

import com.dalleria.oms.asm.utility.JsonUtil;

public class LockStatusContext {
    /**
     * toBundle writes under these keys, so whoever reads the Bundle must use the same names.
     */
    public static final String PROTOCOL_LIMITTARGET = "limitTarget";
    public static final String PROTOCOL_LOCALFAILTYPE = "localFailType";
    public static final String PROTOCOL_LOCALFAILALLOWCNT = "localFailAllowCnt";
    public static final String PROTOCOL_LOCALFAILCNT = "localFailCnt";
    public static final String PROTOCOL_LOCKSTATUS = "lockStatus";
    public static final String PROTOCOL_LOCKDT = "lockDt";
    public static final String PROTOCOL_LOCALFAILLOCKTIME = "localFailLockTime";
    
	private int limitTarget;
	private int localFailType = -1;
	private int localFailAllowCnt = -1;
    private int localFailCnt = -1;
	private int lockStatus = -1;
	private String lockDt = "0";
	private String localFailLockTime = "0";
	
	public void setLimitTarget(int limitTarget) {
	    this.limitTarget = limitTarget;
	}
	
	public int getLimitTarget() {
	    return this.limitTarget;
	}

	public void setLocalFailType(int localFailType) {
	    this.localFailType = localFailType;
	}
	
	public int getLocalFailType() {
	    return this.localFailType;
	}

	public void setLocalFailAllowCnt(int localFailAllowCnt) {
	    this.localFailAllowCnt = localFailAllowCnt;
	}
	
	public int getLocalFailAllowCnt() {
	    return this.localFailAllowCnt;
	}

	public void setLocalFailCnt(int localFailCnt) {
	    this.localFailCnt = localFailCnt;
	}
	
	public int getLocalFailCnt() {
	    return this.localFailCnt;
	}

	public void setLockStatus(int lockStatus) {
	    this.lockStatus = lockStatus;
	}
	
	public int getLockStatus() {
	    return this.lockStatus;
	}
	
	public void setLockDt(String lockDt) {
	    this.lockDt = lockDt;
	}
	
	public String getLockDt() {
	    return this.lockDt;
	}

	public void setLocalFailLockTime(String localFailLockTime) {
	    this.localFailLockTime = localFailLockTime;
	}
	
	public String getLocalFailLockTime() {
	    return this.localFailLockTime;
	}
    
	public String toJSON() {
		return JsonUtil.gson.toJson(this);
	}
	
	/**
	 * The class has only the implicit no-argument constructor, so Gson runs the field
	 * initializers, and fields missing from the JSON keep -1 or "0".
	 */
	public static LockStatusContext fromJSON(String jsonString) {
	    return JsonUtil.gson.fromJson(jsonString, LockStatusContext.class);
	}
	
	/**
	 * Writes into the given Bundle, or into a new one when it is null, and returns it; any
	 * existing entries under these keys are overwritten.
	 */
	public Bundle toBundle(Bundle bundle) {
		if (bundle == null)
			bundle = new Bundle();
		// Every value goes in as a String, so ints must be read back with getString and parsed;
		// for example, a localFailCnt of 3 is stored as "3" and the default as "-1".
		bundle.putString(PROTOCOL_LIMITTARGET, String.valueOf(limitTarget));
		bundle.putString(PROTOCOL_LOCALFAILTYPE, String.valueOf(localFailType));
		bundle.putString(PROTOCOL_LOCALFAILALLOWCNT, String.valueOf(localFailAllowCnt));
		bundle.putString(PROTOCOL_LOCALFAILCNT, String.valueOf(localFailCnt));
		bundle.putString(PROTOCOL_LOCKSTATUS, String.valueOf(lockStatus));
		// The two strings go in as they are, so a null passed to their setters is stored as null.
		bundle.putString(PROTOCOL_LOCKDT, lockDt);
		bundle.putString(PROTOCOL_LOCALFAILLOCKTIME, localFailLockTime);
		
		return bundle;
	}
}
