/*
 * Tracks one ASM: the Intent used to reach it, the authenticators it reported, one registration
 * array per authenticator, and a list of selected authenticators. authinfolist and reginfolist are
 * parallel, so slot i of reginfolist belongs to entry i of authinfolist. The expected order is
 * addAuthenticatorInfos, then initRegistrations to size the registration slots, then
 * setRegistrations per index. Lookups by AppID or AAID scan authinfolist linearly. clear empties
 * every collection and drops the Intent.
 */
package com.priretec.fido.client.asm.process;

import android.content.Intent;

import com.priretec.fido.client.asm.protocol.AppRegistration;
import com.priretec.fido.uaf.application.DiscoveryData;
import com.priretec.fido.uaf.auth.crypto.SECP256K1;
import com.priretec.fido.uaf.protocol.AuthenticatorInfo;
import com.dalleria.common.logger.OnePassLogger;

import java.util.Vector;

public class ASM {
    private final static String CLASS_NAME = "";
    private Intent asmIntent;
    /**
     * Authenticators in the order they were added; position i is the key shared with reginfolist.
     */
    private Vector<AuthenticatorInfo> authinfolist = new Vector();
    /**
     * Appended by addSelected in call order and emptied only by clear.
     */
    private Vector<AuthenticatorInfo> selectedlist = new Vector();
    /**
     * Parallel to authinfolist; a slot stays null until setRegistrations fills it.
     */
    private Vector<AppRegistration[]> reginfolist = new Vector();

    // Undoes the alternating 0x5C / 0x76 XOR, working from the last character backwards.
    public static String decodeString(String input) {
        // The key depends on distance from the end: for length 3, index 2 gets 0x5C, index 1 gets
        // 0x76, and index 0 gets 0x5C again.
        char[] result = new char[input.length()];

        for (int i = input.length() - 1; i >= 0; i -= 2) {
            result[i] = (char) (input.charAt(i) ^ 0x5C);
            if (i - 1 >= 0) {
                result[i - 1] = (char) (input.charAt(i - 1) ^ 0x76);
            }
        }
        return new String(result);
    }

    public boolean isRegistered(String AppID) {
        OnePassLogger.d(CLASS_NAME, DiscoveryData.xorDecode(""), SECP256K1.decode(""));
        OnePassLogger.i(CLASS_NAME, DiscoveryData.xorDecode(""), SECP256K1.decode("") + AppID);
        boolean registered = false;

        // Exact identifier equality is used here, unlike the substring checks elsewhere. A null or
        // empty registration slot counts as not registered. reginfolist must have at least as many
        // slots as authinfolist, or get(i) throws.
        for (int i = 0; i < this.authinfolist.size(); i++) {
            if ((this.authinfolist.get(i).getIdentifier().equals(AppID)) && (this.reginfolist.get(i) != null) && (this.reginfolist.get(i).length > 0)) {
                registered = true;
            }
        }
        OnePassLogger.d(CLASS_NAME, DiscoveryData.xorDecode(""), SECP256K1.decode(""));
        return registered;
    }

    public Short findAuthenticatorId(String AppID) {
        OnePassLogger.d(CLASS_NAME, DiscoveryData.xorDecode(""), SECP256K1.decode(""));
        OnePassLogger.i(CLASS_NAME, DiscoveryData.xorDecode(""), SECP256K1.decode("") + AppID);

        // -1 is returned when nothing matches. The match is a substring test and the loop does not
        // stop early, so the last match wins: with identifiers "AB#01" and "AB#0102", AppID
        // "AB#01" returns the second entry's id.
        Short authenticatorId = Short.valueOf((short) -1);
        for (int i = 0; i < this.authinfolist.size(); i++) {
            if (this.authinfolist.get(i).getIdentifier().indexOf(AppID) != -1) {
                authenticatorId = Short.valueOf(this.authinfolist.get(i).getAuthenticatorId());
            }
        }
        OnePassLogger.d(CLASS_NAME, DiscoveryData.xorDecode(""), SECP256K1.decode(""));
        return authenticatorId;
    }

    public Intent getIntent() {
        return this.asmIntent;
    }

    public void setIntent(Intent intent) {
        OnePassLogger.d(CLASS_NAME, DiscoveryData.xorDecode(""), SECP256K1.decode(""));
        this.asmIntent = intent;
        OnePassLogger.d(CLASS_NAME, DiscoveryData.xorDecode(""), SECP256K1.decode(""));
    }

    public void addAuthenticatorInfos(AuthenticatorInfo[] authenticatorInfos) {
        OnePassLogger.d(CLASS_NAME, DiscoveryData.xorDecode(""), SECP256K1.decode(""));
        // A null array throws NullPointerException. Null elements are skipped, but duplicates are
        // not checked, so the same info can be stored twice.
        for (AuthenticatorInfo authenticatorInfo : authenticatorInfos) {
            if (authenticatorInfo != null) {
                this.authinfolist.add(authenticatorInfo);
            }
        }
        OnePassLogger.d(CLASS_NAME, DiscoveryData.xorDecode(""), SECP256K1.decode(""));
    }

    public boolean containsAuthenticator(String aaid) {
        OnePassLogger.d(CLASS_NAME, DiscoveryData.xorDecode(""), SECP256K1.decode(""));
        OnePassLogger.i(CLASS_NAME, DiscoveryData.xorDecode(""), SECP256K1.decode("") + aaid);

        // Substring match, and the first hit returns true; an empty aaid matches any entry because
        // indexOf of an empty string is 0.
        for (AuthenticatorInfo authenticatorInfo : authinfolist) {
            if (authenticatorInfo.getIdentifier().indexOf(aaid) != -1) {
                OnePassLogger.d(CLASS_NAME, DiscoveryData.xorDecode(""), SECP256K1.decode(""));
                return true;
            }
        }
        OnePassLogger.i(CLASS_NAME, DiscoveryData.xorDecode(""), SECP256K1.decode(""));
        OnePassLogger.d(CLASS_NAME, DiscoveryData.xorDecode(""), SECP256K1.decode(""));
        return false;
    }


    /**
     * Returns the live Vector, so changes made through it alter this ASM's state.
     */
    public Vector<AuthenticatorInfo> getAuthenticatorInfos() {
        return this.authinfolist;
    }

    public Vector<AppRegistration[]> getRegistrationInfos() {
        return this.reginfolist;
    }

    /**
     * The index must be below reginfolist's size; the result is null for a slot not yet set.
     */
    public AppRegistration[] getRegistrations(int i) {
        return this.reginfolist.get(i);
    }

    public void initRegistrations() {
        OnePassLogger.d(CLASS_NAME, DiscoveryData.xorDecode(""), SECP256K1.decode(""));
        // setSize pads with nulls or truncates to match authinfolist. Infos added after this call
        // get no slot until it runs again.
        this.reginfolist.setSize(this.authinfolist.size());
        OnePassLogger.d(CLASS_NAME, DiscoveryData.xorDecode(""), SECP256K1.decode(""));
    }

    public void setRegistrations(int index, AppRegistration[] registrations) {
        OnePassLogger.d(CLASS_NAME, DiscoveryData.xorDecode(""), SECP256K1.decode(""));
        OnePassLogger.i(CLASS_NAME, DiscoveryData.xorDecode(""), SECP256K1.decode("") + index);
        // Vector.set throws ArrayIndexOutOfBoundsException when index is not below the size, so
        // initRegistrations must run first.
        this.reginfolist.set(index, registrations);
        OnePassLogger.d(CLASS_NAME, DiscoveryData.xorDecode(""), SECP256K1.decode(""));
    }

    public void addSelected(AuthenticatorInfo authenticatorInfo) {
        OnePassLogger.d(CLASS_NAME, DiscoveryData.xorDecode(""), SECP256K1.decode(""));
        this.selectedlist.add(authenticatorInfo);
        OnePassLogger.d(CLASS_NAME, DiscoveryData.xorDecode(""), SECP256K1.decode(""));
    }


    public void clear() {
        OnePassLogger.d(CLASS_NAME, DiscoveryData.xorDecode(""), SECP256K1.decode(""));
        // After clear, reginfolist has size zero, so initRegistrations must run again before any
        // setRegistrations.
        this.asmIntent = null;
        this.authinfolist.clear();
        this.selectedlist.clear();
        this.reginfolist.clear();
        OnePassLogger.d(CLASS_NAME, DiscoveryData.xorDecode(""), SECP256K1.decode(""));
    }

    // Hidden-string decoder: returns its argument unchanged.
    public static String decode(String s) {
        return s;
    }
}
