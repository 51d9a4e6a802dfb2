/*
 * Confirmation request that carries only a transaction id; its command constant goes out in clear
 * and the encryption comes from the base class.
 */
package com.dalleria.oms.bioserver.context;

import com.dalleria.oms.auth.utility.AssetReader;

public class RequestServiceChangeConfirmContext extends EncryptedRequestContext {
	public static final String COMMAND_CHANGE_CONFIRM = "requestServiceChangeConfirm";
	
	private String trId;

	@Override
	public String getCommand() {
		return COMMAND_CHANGE_CONFIRM;
	}

	public void setTrId(String trId) {
		this.trId = trId;
	}

	public String getTrId() {
		return trId;
	}

	@Override
	public String toString() {
		// A decoded label, then trId with a trailing apostrophe and a closing brace; a null trId
		// prints as null.
		StringBuilder builder = new StringBuilder(AssetReader.decodeXor(""));
			
		builder.append(trId).append('\'').append('}');
		
		return builder.toString();
	}
}
