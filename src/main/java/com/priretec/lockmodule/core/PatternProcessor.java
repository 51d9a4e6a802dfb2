/*
 * Wraps one BioServerManager, built from a Context in the constructor, and passes pattern requests
 * on to it. The requests cover registration, authentication, deregistration, change, change
 * verification, lock-status checks and change confirmation. Each request method first logs its
 * entry and most of its arguments through OnePassLogger, then calls the matching server method.
 * Arguments go through unchanged, except that deregistration wraps the device ID and change
 * verification fills in one slot. The methods return nothing, and setResultHandler installs a
 * Handler on the same shared server instance. A static helper applies a two-key XOR to the
 * characters of a string.
 */
package com.priretec.lockmodule.core;

import android.content.Context;
import android.os.Handler;

import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.bioserver.BioServerManager;

public class PatternProcessor {
	
	/**
	 * Empty constant that changeVerifyPattern sends in the argument slot where changePattern sends
	 * newBrandId.
	 */
	private final String blank = "";
	private static final String TAG = "PatternProcessor";
	/**
	 * Assigned only in the constructor and used by every request method, so all requests and the
	 * result handler go through one instance.
	 */
	private BioServerManager bioServer;
	
	public PatternProcessor(Context context)
	{
		OnePassLogger.d(TAG, TAG, LogTextDecoder.decode(""));
		bioServer = new BioServerManager(context);
		OnePassLogger.d(TAG, TAG, PatternSvrResultCode.decode(""));
	}
	
	public void setResultHandler(Handler handler)
	{
		OnePassLogger.d(TAG, LogTextDecoder.decode(""), PatternSvrResultCode.decode(""));
		// The handler is passed straight on; this class keeps no reference of its own to it.
		bioServer.setResultHandler(handler);
		OnePassLogger.d(TAG, LogTextDecoder.decode(""), PatternSvrResultCode.decode(""));
	}
	
	public void registPattern(String userId, String deviceId, String serviceId, String pattern, int type)
	{
		OnePassLogger.d(TAG, LogTextDecoder.decode(""), PatternSvrResultCode.decode(""));
		// Only the identifiers and the type are logged here; the pattern argument itself is never
		// appended to a log line.
		OnePassLogger.i(TAG, LogTextDecoder.decode(""), PatternSvrResultCode.decode("") + userId);
		OnePassLogger.i(TAG, LogTextDecoder.decode(""), PatternSvrResultCode.decode("") + deviceId);
		OnePassLogger.i(TAG, LogTextDecoder.decode(""), PatternSvrResultCode.decode("") + serviceId);

		OnePassLogger.i(TAG, LogTextDecoder.decode(""), PatternSvrResultCode.decode("") + type);
		bioServer.regist(userId, deviceId, serviceId, pattern, type);
		OnePassLogger.d(TAG, LogTextDecoder.decode(""), PatternSvrResultCode.decode(""));
	}
	
	public void authenticatePattern(String userId, String deviceId, String serviceId, String biometric, String brandId, int type){
		OnePassLogger.d(TAG, LogTextDecoder.decode(""), PatternSvrResultCode.decode(""));
		OnePassLogger.i(TAG, LogTextDecoder.decode(""), PatternSvrResultCode.decode("") + userId);
		OnePassLogger.i(TAG, LogTextDecoder.decode(""), PatternSvrResultCode.decode("") + deviceId);
		OnePassLogger.i(TAG, LogTextDecoder.decode(""), PatternSvrResultCode.decode("") + serviceId);

		OnePassLogger.i(TAG, LogTextDecoder.decode(""), PatternSvrResultCode.decode("") + brandId);
		OnePassLogger.i(TAG, LogTextDecoder.decode(""), PatternSvrResultCode.decode("") + type);
		// This method ends right after the server call, with no trailing log entry.
		bioServer.authenticate(userId, deviceId, serviceId, biometric, brandId, type);
	}
	
	public void deregistPattern(String userId, String deviceId, String serviceId, int type)
	{
		OnePassLogger.d(TAG, LogTextDecoder.decode(""), PatternSvrResultCode.decode(""));
		OnePassLogger.i(TAG, LogTextDecoder.decode(""), PatternSvrResultCode.decode("") + userId);
		OnePassLogger.i(TAG, LogTextDecoder.decode(""), PatternSvrResultCode.decode("") + deviceId);
		OnePassLogger.i(TAG, LogTextDecoder.decode(""), PatternSvrResultCode.decode("") + serviceId);
		OnePassLogger.i(TAG, LogTextDecoder.decode(""), PatternSvrResultCode.decode("") + type);
		// The server method takes an array of devices, so the single deviceId is wrapped in a
		// one-element array; a null deviceId still yields a one-element array holding null.
		String[] deregDevice = new String[1];
		deregDevice[0] = deviceId;
		bioServer.deregist(userId, deregDevice, serviceId, type);
		OnePassLogger.d(TAG, LogTextDecoder.decode(""), PatternSvrResultCode.decode(""));
	}
	
	public void changePattern(String userId, String deviceId, String serviceId, String biometricId, String newBiometric, String brandId, String newBrandId, int type)
	{
		OnePassLogger.d(TAG, LogTextDecoder.decode(""), PatternSvrResultCode.decode(""));
		OnePassLogger.i(TAG, LogTextDecoder.decode(""), PatternSvrResultCode.decode("") + userId);
		OnePassLogger.i(TAG, LogTextDecoder.decode(""), PatternSvrResultCode.decode("") + deviceId);
		OnePassLogger.i(TAG, LogTextDecoder.decode(""), PatternSvrResultCode.decode("") + serviceId);
		OnePassLogger.i(TAG, LogTextDecoder.decode(""), PatternSvrResultCode.decode("") + biometricId);
		OnePassLogger.i(TAG, LogTextDecoder.decode(""), PatternSvrResultCode.decode("") + brandId);
		OnePassLogger.i(TAG, LogTextDecoder.decode(""), PatternSvrResultCode.decode("") + newBrandId);
		OnePassLogger.i(TAG, LogTextDecoder.decode(""), PatternSvrResultCode.decode("") + type);
		// All eight arguments go through in declaration order; newBiometric is sent but not
		// logged.
		bioServer.change(userId, deviceId, serviceId, biometricId, newBiometric, brandId, newBrandId, type);
		OnePassLogger.d(TAG, LogTextDecoder.decode(""), PatternSvrResultCode.decode(""));

	}
	
	public void changeVerifyPattern(String userId, String deviceId, String serviceId, String biometricId, String newBiometric, String brandId, int type)
	{
		OnePassLogger.d(TAG, LogTextDecoder.decode(""), PatternSvrResultCode.decode(""));
		OnePassLogger.i(TAG, LogTextDecoder.decode(""), PatternSvrResultCode.decode("") + userId);
		OnePassLogger.i(TAG, LogTextDecoder.decode(""), PatternSvrResultCode.decode("") + deviceId);
		OnePassLogger.i(TAG, LogTextDecoder.decode(""), PatternSvrResultCode.decode("") + serviceId);
		OnePassLogger.i(TAG, LogTextDecoder.decode(""), PatternSvrResultCode.decode("") + biometricId);
		OnePassLogger.i(TAG, LogTextDecoder.decode(""), PatternSvrResultCode.decode("") + brandId);
		OnePassLogger.i(TAG, LogTextDecoder.decode(""), PatternSvrResultCode.decode("") + type);
		// This method has no new-brand parameter, so blank fills that position; every other value
		// goes through unchanged.
		bioServer.changeVerify(userId, deviceId, serviceId, biometricId, newBiometric, brandId, blank, type);
		OnePassLogger.d(TAG, LogTextDecoder.decode(""), PatternSvrResultCode.decode(""));	
	}
	
	public void checkPatternLockStatus(String userId, String deviceId, String serviceId, String swippno, int type)
	{
		OnePassLogger.d(TAG, LogTextDecoder.decode(""), PatternSvrResultCode.decode(""));
		OnePassLogger.i(TAG, LogTextDecoder.decode(""), PatternSvrResultCode.decode("") + userId);
		OnePassLogger.i(TAG, LogTextDecoder.decode(""), PatternSvrResultCode.decode("") + deviceId);
		OnePassLogger.i(TAG, LogTextDecoder.decode(""), PatternSvrResultCode.decode("") + serviceId);
		OnePassLogger.i(TAG, LogTextDecoder.decode(""), PatternSvrResultCode.decode("") + swippno);
		OnePassLogger.i(TAG, LogTextDecoder.decode(""), PatternSvrResultCode.decode("") + type);
		bioServer.checkLockStatus(userId, deviceId, serviceId, swippno, type);
		OnePassLogger.d(TAG, LogTextDecoder.decode(""), PatternSvrResultCode.decode(""));
	}
	
	public void confirmChange(String userId, int type)
	{
		OnePassLogger.d(TAG, LogTextDecoder.decode(""), PatternSvrResultCode.decode(""));
		OnePassLogger.i(TAG, LogTextDecoder.decode(""), PatternSvrResultCode.decode("") + userId);
		OnePassLogger.i(TAG, LogTextDecoder.decode(""), PatternSvrResultCode.decode("") + type);
		// Only the user ID and the type are sent; no device or service identifier takes part in
		// confirmation.
		bioServer.changeConfirm(userId, type);
		OnePassLogger.d(TAG, LogTextDecoder.decode(""), PatternSvrResultCode.decode(""));
	
	}
	
	// Decodes a string by XOR-ing characters from the end, alternating keys 0x44 and 0x57
	public static String xorDecode(String paramString){

		// size walks down from the end two positions per pass, writing each pair from right to
		// left into a buffer of the same length.
		int size = paramString.length();
		char[] result = new char[size];
		while (size - 1 >= 0){
			// The last character always gets 0x44, and keys alternate going back; for example,
			// length 3 gives keys 0x44, 0x57, 0x44 for indices 0, 1, 2.
			result[size - 1] = (char) (paramString.charAt(size - 1) ^ 0x44);
			// With an odd length, the final pass reaches size 1 and stops here before index -1 is
			// read; with an even length, the loop ends when size reaches 0. An empty string skips
			// the loop entirely.
			if (size - 2 < 0) 
				break;
			result[(size - 2)] = (char)(paramString.charAt(size - 2) ^ 0x57);
			size -= 2;
		}
		// The output always has the input's length; a null argument throws NullPointerException at
		// length().
		return new String(result);
	}
}
