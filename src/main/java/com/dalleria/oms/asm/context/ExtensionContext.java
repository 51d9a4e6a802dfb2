package com.dalleria.oms.asm.context;

import com.dalleria.common.context.data.ResponseMultiSignDataContext;
import com.dalleria.oms.asm.utility.Base64URLHelper;
import com.dalleria.oms.asm.utility.JsonUtil;

public class ExtensionContext {
	private String command;
	private String signedData;
	private String[] signedDataList;
	private String certificate;
	private ResponseMultiSignDataContext[] multiSignedData;
	
	/******** Command ********/
	/**
	 * extension 에서 수행할 command를 설정한다.
	 * 
	 * @param command
	 */
	public void setCommand(String command) {
		this.command = command;
	}
	
	/**
	 * extension 에서 수행할 command를 리턴한다.
	 * 
	 * @return command
	 */
	public String getCommand() {
		return this.command;
	}
	
	/******** SignedData ********/
	/**
	 * 서명된 데이터를 설정한다.
	 * 
	 * @param signedData
	 */
	public void setSignedData(String signedData) {
		this.signedData = signedData;
	}

	/**
	 * 서명된 데이터를 리턴한다.
	 * 
	 * @return signedData
	 */
	public String getSignedData() {
		return this.signedData;
	}
	
	/******** List Of SignedData ********/
	/**
	 * 서명된 데이터 목록을 설정한다.
	 * 
	 * @param signedDataList
	 */
	public void setSignedDataList(String[] signedDataList) {
		this.signedDataList = signedDataList;
	}

	/**
	 * 서명된 데이터 목록을 리턴한다.
	 * 
	 * @return signedDataList
	 */
	public String[] getSignedDataList() {
		return this.signedDataList;
	}
	
	/******** MultiSignedData ********/
	public void setMultiSignedData(ResponseMultiSignDataContext resMultiSignedData[]) {
		this.multiSignedData = resMultiSignedData;
	}
	
	public ResponseMultiSignDataContext[] getMultiSignedData() {
		return this.multiSignedData;
	}
	
	/******** Certificate ********/
	/**
	 * 인증서를 설정한다.
	 * 
	 * @param certificate
	 */
	public void setCertificate(String certificate) {
		this.certificate = certificate;
	}
	
	/**
	 * 인증서를 리턴한다.
	 * 
	 * @return certificate
	 */
	public String getCertificate() {
		return this.certificate;
	}
	
	/******** ExtensionContext to JSON String ********/
	/**
	 * 객체 자신을 JSON String 으로 변환한다.
	 * 
	 * @return JSON String of object
	 */
	public String toJSON() {
		return JsonUtil.gson.toJson(this);
	}
	
	/**
	 * 객체 자신을 JSON Base64 String 으로 변환한다.
	 * 
	 * @return JSON Base64 String of object
	 */
	public String toJSONB64() {
		return Base64URLHelper.encodeToString(toJSON().getBytes());
	}
	
	/******** ExtensionContext to JsonElement ********/
	/**
	 * 객체 자신을 JsonElement 로 변환한다.
	 * 
	 * @return JsonElement of object
	 */
	public Object getObject() {
		return JsonUtil.gson.toJsonTree(this);
	}
}
