/*
 * Holds a three-part version number as major, minor and patch shorts with plain getters and
 * setters, plus two static string helpers.
 */
package com.dalleria.oms.auth.command;

import com.dalleria.oms.asm.StringCodec;
import com.dalleria.oms.auth.command2.AuthSigner;

public class Version2 {

    private short major;

    private short minor;

    private short patch;

    /**
     * Leaves all three parts at zero.
     */
    public Version2() {
    }

    public Version2(short major, short minor, short patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    public short getPatch() {
        return patch;
    }

    public short getMinor() {
        return minor;
    }

    public short getMajor() {
        return major;
    }

    public void setPatch(short patch) {
        this.patch = patch;
    }

    public void setMinor(short minor) {
        this.minor = minor;
    }

    public void setMajor(short major) {
        this.major = major;
    }

    /**
     * Places the three numbers between separator strings returned by the decoder calls.
     */
    @Override
    public String toString() {
        return AuthSigner.decodeString("") + major + StringCodec.decodeString("") + minor
                + AuthSigner.decodeString("") + patch + StringCodec.decodeString("");
    }

    /**
     * XORs each character with one of two constants, pairing from the last character backward: the
     * last index uses key2, the one before it key1, and so on, so with an odd length index 0 also
     * uses key2. Because XOR undoes itself, applying the method twice returns the input.
     */
    public static String decodeText(final String input) {
        final char key1 = 14;
        final char key2 = 47;
        final int len = input.length();
        final char[] chars = new char[len];

        for (int i = len - 1; i >= 0; i -= 2) {
            chars[i] = (char) (input.charAt(i) ^ key2);

            if (i - 1 >= 0) {
                chars[i - 1] = (char) (input.charAt(i - 1) ^ key1);
            }
        }
        return new String(chars);
    }

    /** Hidden-string decoder: returns its argument unchanged. */
    public static String decodeString(String s) {
        return s;
    }
}
