package com.dalleria.oms.auth.utility.crypto;

import com.dalleria.oms.auth.storage.SDReadWriter;
import com.dalleria.oms.auth.command2.AuthSigner;

/**
 * TLV decoding 된 data 에서 두 개의 정수를 int 배열로 도출
 */
public class IntArrayDecoder {
	public static final int MAX_WORDS = 64;
	public int zLength, aLength;
	int wordCount, encodedLength;
	public int[] zWords, aWords; 
	
	public IntArrayDecoder() {
		zWords = new int[MAX_WORDS + 1];
		aWords = new int[MAX_WORDS / 2 + 1];
	}
	/* Constructor 
	 * @param byte array to instantiate an int array */
	public IntArrayDecoder(byte[] ciphertext) throws CryptoException { parse(ciphertext); }
	
	/** encoded data 의 두 정수로 z,a를 도출 
	 * @param encoded application message */
	public void parse(byte[] ciphertext) throws CryptoException {
		DerCodec parser = new DerCodec();
		ParseResult result;

		if(ciphertext == null ) throw new CryptoException(AuthSigner.decryptString(""));

		result = parser.readSequence(ciphertext, 0);

		int headerlen = result.headerLength;
		if(result.contentLength + headerlen != ciphertext.length)
			throw new CryptoException(SDReadWriter.decodeString(""));	

		zWords = decodeInts(ciphertext, headerlen);	/* set Z words values */
		zLength = wordCount;
		aWords = decodeInts(ciphertext, headerlen + encodedLength);	/* set A word values */
		aLength = wordCount;
	}
	
	/** TLV 방식으로 분석한 byte stream ciphertext 에서 특정 offset 위치의 정수를 int 배열로 리턴
	 * @param ciphertext parsing 된 byte stream
	 * @param offset 정수 값의 offset */
	public int[] decodeInts(byte[] ciphertext, int offset) throws CryptoException {
		DerCodec parser = new DerCodec();
		ParseResult result = parser.readInteger(ciphertext, offset);
		int i, start, datalen = result.contentLength, headerlen = result.headerLength;
		start = headerlen + offset;

		// 앞쪽의 0 byte 를 건너뛴다.
		for(i = 0; result.content[i] == 0; i++);	
		wordCount = (datalen - i + 3) / 4;
		if(wordCount > MAX_WORDS)
			throw new CryptoException(SDReadWriter.decodeString("") + wordCount);

		encodedLength = start - offset;
		return RsaCipher.bytesToIntsOffset(result.content, i);
	}
}
