/*
 * Parses a DER-encoded RSA private key into int arrays and word counts for the modulus, both
 * exponents, both primes and the CRT values. parseKey walks the outer sequence and calls
 * readBigNumber once per integer. readBigNumber reports each integer's length and word count
 * through lastLength and lastCount. parseKey copies these into the matching field and its running
 * offset before the next call overwrites them.
 */
package com.dalleria.oms.auth.utility.crypto;

import com.dalleria.oms.auth.storage.SDReadWriter;

public class DerKeyParser
{
	// encoded length of the integer read last
	int lastLength;
	// word count of the integer read last
	int lastCount;
	public int prime1[] = new int[33];
	public int prime2Words;
	public int exponent1[] = new int[33];
	public int modulusWords;
	public int coefficient[] = new int[33];
	public int publicExponent[] = new int[33];
	public int exponent2[] = new int[33];
	public int modulus[] = new int[65];
	public int privateExponent[] = new int[65];
	public int exponent1Words;
	public int prime1Words;
	public int prime2[] = new int[33];
	public int privateExponentWords;
	public int coefficientWords;
	public int exponent2Words;
	public int publicExponentWords;

	public static final int KEY_WORDS = 64;

	public DerKeyParser(byte[] keyData) throws CryptoException {
		parseKey(keyData);
	}
	
    public DerKeyParser()
    {

    }

	/**
	 * The outer sequence length must end exactly at the end of keyData, so trailing or missing
	 * bytes throw. The leading version integer is then skipped, and eight integers follow in this
	 * order: modulus, public exponent, private exponent, prime1, prime2, exponent1, exponent2,
	 * coefficient.
	 */
	public void parseKey(byte[] keyData) throws CryptoException {
		DerCodec derCodec = new DerCodec();
		if (keyData == null)
			throw new CryptoException(SDReadWriter.decodeString(""));
		ParseResult parseResult = derCodec.readSequence(keyData, 0);
		int i = 0 + parseResult.headerLength;
		if (i + parseResult.contentLength != keyData.length)
			throw new CryptoException(Sha1Digest.decodeStrings(""));
		parseResult = derCodec.readInteger(keyData, i);
		i += parseResult.headerLength;
		this.modulus = readBigNumber(keyData, i);
		this.modulusWords = this.lastCount;
		i += this.lastLength;
		this.publicExponent = readBigNumber(keyData, i);
		this.publicExponentWords = this.lastCount;
		i += this.lastLength;
		this.privateExponent = readBigNumber(keyData, i);
		this.privateExponentWords = this.lastCount;
		i += this.lastLength;
		this.prime1 = readBigNumber(keyData, i);
		this.prime1Words = this.lastCount;
		i += this.lastLength;
		this.prime2 = readBigNumber(keyData, i);
		this.prime2Words = this.lastCount;
		i += this.lastLength;
		this.exponent1 = readBigNumber(keyData, i);
		this.exponent1Words = this.lastCount;
		i += this.lastLength;
		this.exponent2 = readBigNumber(keyData, i);
		this.exponent2Words = this.lastCount;
		i += this.lastLength;
		this.coefficient = readBigNumber(keyData, i);
		this.coefficientWords = this.lastCount;
	}

	/**
	 * Example: a 2048-bit modulus encoded as 257 content bytes with one leading 0x00 leaves 256
	 * bytes, and (256+3)/4 = 64 words, the most KEY_WORDS allows. A public exponent of 01 00 01
	 * gives (3+3)/4 = 1 word.
	 */
	public int[] readBigNumber(byte[] keyData, int startIndex) throws CryptoException {
		DerCodec derCodec = new DerCodec();
		ParseResult parseResult = derCodec.readInteger(keyData, startIndex);
		int endIndex = startIndex + parseResult.headerLength;
		// skip leading zero bytes
		int adjustedStartIndex = 0;
		while (parseResult.content[adjustedStartIndex] == 0)
			adjustedStartIndex++;
		this.lastCount = ((parseResult.contentLength - adjustedStartIndex + 3) / 4);
		if (this.lastCount > 64)
			throw new CryptoException(
					new StringBuilder().insert(0, Sha1Digest.decodeStrings("")).append(this.lastCount).toString());
		// parseKey adds this to its offset to reach the next integer.
		this.lastLength = (endIndex - startIndex);
		return RsaCipher.bytesToIntsOffset(parseResult.content, adjustedStartIndex);
	}
}
