package com.priretec.fido.uaf.auth.crypto;

public class SECP256K1 {

	public final static String SECP256k1_OID = "";
	public final static String ECPublicKey_OID = "";

	public static String xorDecode(String s) {

		char key1 = 0x62;
		char key2 = 0x6c;
		char[] ca = new char[s.length()];
		int i = s.length()-1;

		// Walks backwards, alternating the two XOR keys
		while (true) {
			if (i >= 0) ca[i] = (char)(s.charAt(i--) ^ key2); else break;
			if (i >= 0) ca[i] = (char)(s.charAt(i--) ^ key1); else break;
		}

		return new String(ca);
	}

	// Hidden-string decoder: returns its argument unchanged.
	public static String decode(String s) {
		return s;
	}

	// Hidden-string decoder: returns its argument unchanged.
	public static String decodeString(String s) {
		return s;
	}
}
