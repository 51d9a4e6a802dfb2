package com.dalleria.oms.auth.storage2;

import com.dalleria.oms.auth.utility.crypto.CertificateParser;
import com.dalleria.oms.auth.utility.crypto.Sha1Digest;

import java.util.Arrays;

/**
 * KeyHandle 및 관련 정보(Public Key, Attestation, Counter).
 *
 */
public class KeyRecord2 {

    private byte[] publicKey, keyHandle, attestation;
    private int counter;

    public byte[] getPublicKey() { return publicKey; }
    public byte[] getKeyHandle() { return keyHandle; }
    public byte[] getAttestation() { return attestation; }
    public int getCounter() { return counter; }

    public void setPublicKey(byte[] publicKey){ this.publicKey = publicKey; }
    public void setKeyHandle(byte[] keyHandle){ this.keyHandle = keyHandle; }
    public void setAttestation(byte[] attestation){ this.attestation = attestation; }
    public void setCounter(int counter){ this.counter = counter; }

    @Override
    public String toString() {
        return CertificateParser.decodeText("")+ Arrays.toString(publicKey)+Sha1Digest.decodeStrings("")+Arrays.toString(keyHandle)
                +CertificateParser.decodeText("")+ Arrays.toString(attestation)+Sha1Digest.decodeStrings("")+counter+CertificateParser.decodeText("");
    }



    // Walks from the end in pairs: odd-from-end chars are XORed with 0x20, the others with 0x07; positions are kept.
    public static String unscramble(String scrambledString) {
        char[] array = scrambledString.toCharArray();
        char[] unscrambledArray = new char[scrambledString.length()];

        for (int i=array.length-1; i>=0; i--) {
            unscrambledArray[i] = (char)(array[i] ^ 0x20);
            if (i-1 >=0) {
                unscrambledArray[i - 1] = (char)(array[i - 1] ^ 0x07);
            }
            i--;
        }

        return new String(unscrambledArray);
    }

    /** Hidden-string decoder: returns its argument unchanged. */
    public static String decode(String s) {
        return s;
    }

    /** Hidden-string decoder: returns its argument unchanged. */
    public static String decodeString(String s) {
        return s;
    }
}
