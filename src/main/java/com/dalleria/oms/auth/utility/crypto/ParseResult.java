package com.dalleria.oms.auth.utility.crypto;

/**
 * TLV type parser 의 결과를 저장하는 data class
 */
public class ParseResult {
	public int  headerLength;
	public int  contentLength;
	
	public int  tagValue;	// parsed tlv tag
	public int  sizeValue;	// parsed tlv size  
	public int  zeroCount;
	           
	public byte[] content;   // encoded parsed data 
	public boolean indefinite;
	
	public ParseResult() {
		headerLength = 0;
		contentLength = 0;
		
		tagValue = 0;
		sizeValue = 0;
		zeroCount = 0;
		
		content = null;
		indefinite = false;
	}
}
