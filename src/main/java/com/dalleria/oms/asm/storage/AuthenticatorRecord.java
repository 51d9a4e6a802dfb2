/*
 * Holds one authenticator's metadata as a mutable bean with one field per descriptive attribute:
 * identifiers, flag-like shorts, booleans and string lists. Its fields broadly mirror the columns
 * read by AuthenticatorInfoReader, and settingsFlags is the one extra. A caller would typically
 * fill it from a cursor row through the setters. toString walks the fields in a fixed order that
 * differs from declaration order, and puts a decoded label before each value. It also carries
 * three static string helpers, one of which reverses an alternating two-key XOR.
 */
package com.dalleria.oms.asm.storage;

import com.dalleria.oms.asm.utility.RandomKeyGenerator;
import com.dalleria.oms.auth.utility.crypto.CryptoException;

public class AuthenticatorRecord {
    private int userVerification;
    /**
     * An int of flags kept apart from the boolean hasSettings; nothing here ties the two together,
     * so the setters can leave them disagreeing.
     */
    private int settingsFlags;
    private boolean hasSettings;
    private short keyProtection;
    private boolean userEnrolled;
    private String attestationTypes;
    private short authenticatorIndex;
    private String authenticatorType;
    private String aaid;
    private String description;
    private short attachmentHint;
    private short authenticationAlg;
    private short tcDisplay;
    private String asmVersions;
    private String tcContentType;
    private boolean secondFactorOnly;
    private String supportedExtensionIds;
    /**
     * Defaults to false, as do the other booleans, so a record that is never filled reports a
     * non-roaming, not-enrolled authenticator.
     */
    private boolean roamingAuthenticator;
    private String assertionScheme;
    private String title;
    private String icon;

    public String getDescription() {
        return description;
    }

    public String getAuthenticatorType() {
        return authenticatorType;
    }

    public String getIcon() {
        return icon;
    }

    public int getUserVerification() {
        return userVerification;
    }

    public String getSupportedExtensionIds() {
        return supportedExtensionIds;
    }

    public short getAuthenticationAlg() {
        return authenticationAlg;
    }

    public short getAttachmentHint() {
        return attachmentHint;
    }

    public String getAttestationTypes() {
        return attestationTypes;
    }

    public String getAsmVersions() {
        return asmVersions;
    }

    public short getAuthenticatorIndex() {
        return authenticatorIndex;
    }

    public short getTcDisplay() {
        return tcDisplay;
    }

    public String getTcContentType() {
        return tcContentType;
    }

    public String getAaid() {
        return aaid;
    }

    public short getKeyProtection() {
        return keyProtection;
    }

    public String getAssertionScheme() {
        return assertionScheme;
    }

    public String getTitle() {
        return title;
    }

    public int getSettingsFlags() {
        return settingsFlags;
    }

    public boolean isSecondFactorOnly() {
        return secondFactorOnly;
    }

    public boolean isRoamingAuthenticator() {
        return roamingAuthenticator;
    }

    public boolean hasSettings() {
        return hasSettings;
    }

    public boolean isUserEnrolled() {
        return userEnrolled;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAuthenticatorType(String authenticatorType) {
        this.authenticatorType = authenticatorType;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setUserVerification(int userVerification) {
        this.userVerification = userVerification;
    }

    public void setSupportedExtensionIds(String supportedExtensionIds) {
        this.supportedExtensionIds = supportedExtensionIds;
    }

    public void setAuthenticationAlg(short authenticationAlg) {
        this.authenticationAlg = authenticationAlg;
    }

    public void setAttachmentHint(short attachmentHint) {
        this.attachmentHint = attachmentHint;
    }

    public void setAttestationTypes(String attestationTypes) {
        this.attestationTypes = attestationTypes;
    }

    public void setSecondFactorOnly(boolean secondFactorOnly) {
        this.secondFactorOnly = secondFactorOnly;
    }

    public void setAsmVersions(String asmVersions) {
        this.asmVersions = asmVersions;
    }

    public void setAuthenticatorIndex(short authenticatorIndex) {
        this.authenticatorIndex = authenticatorIndex;
    }

    public void setTcDisplay(short tcDisplay) {
        this.tcDisplay = tcDisplay;
    }

    public void setRoamingAuthenticator(boolean roamingAuthenticator) {
        this.roamingAuthenticator = roamingAuthenticator;
    }

    public void setHasSettings(boolean hasSettings) {
        this.hasSettings = hasSettings;
    }

    public void setTcContentType(String tcContentType) {
        this.tcContentType = tcContentType;
    }

    public void setAaid(String aaid) {
        this.aaid = aaid;
    }

    public void setKeyProtection(short keyProtection) {
        this.keyProtection = keyProtection;
    }

    public void setAssertionScheme(String assertionScheme) {
        this.assertionScheme = assertionScheme;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserEnrolled(boolean userEnrolled) {
        this.userEnrolled = userEnrolled;
    }

    public void setSettingsFlags(int settingsFlags) {
        this.settingsFlags = settingsFlags;
    }

    @Override
    public String toString() {
        // Labels alternate between CryptoException.xorDecodeMessage and
        // RandomKeyGenerator.unscramble, starting with the former and ending with a trailing label
        // from the latter. The values follow in this order: description, attachmentHint,
        // authenticatorType, userEnrolled, secondFactorOnly, icon, authenticationAlg,
        // supportedExtensionIds, settingsFlags, authenticatorIndex, tcDisplay, userVerification,
        // hasSettings, roamingAuthenticator, tcContentType, keyProtection, aaid, assertionScheme,
        // title, attestationTypes and asmVersions.
        String key33 = "";
        key33 = CryptoException.xorDecodeMessage(key33);
        // String concatenation renders a null field as "null", and shorts and booleans as decimal
        // or true/false, so no field can make toString throw.
        String str = key33 + description;
        String key34 = "";
        key34 = RandomKeyGenerator.unscramble(key34);
        str += key34 + attachmentHint;
        String key35 = "";
        key35 = CryptoException.xorDecodeMessage(key35);
        str += key35 + authenticatorType;
        String key36 = "";
        key36 = RandomKeyGenerator.unscramble(key36);
        str += key36 + userEnrolled;
        String key37 = "";
        key37 = CryptoException.xorDecodeMessage(key37);
        str += key37 + secondFactorOnly;
        String key38 = "";
        key38 = RandomKeyGenerator.unscramble(key38);
        str += key38 + icon;
        String key39 = "";
        key39 = CryptoException.xorDecodeMessage(key39);
        str += key39 + authenticationAlg;
        String key40 = "";
        key40 = RandomKeyGenerator.unscramble(key40);
        str += key40 + supportedExtensionIds;
        String key41 = "";
        key41 = CryptoException.xorDecodeMessage(key41);
        str += key41 + settingsFlags;
        String key42 = "";
        key42 = RandomKeyGenerator.unscramble(key42);
        str += key42 + authenticatorIndex;
        String key43 = "";
        key43 = CryptoException.xorDecodeMessage(key43);
        str += key43 + tcDisplay;
        String key44 = "";
        key44 = RandomKeyGenerator.unscramble(key44);
        str += key44 + userVerification;
        String key45 = "";
        key45 = CryptoException.xorDecodeMessage(key45);
        str += key45 + hasSettings;
        String key46 = "";
        key46 = RandomKeyGenerator.unscramble(key46);
        str += key46 + roamingAuthenticator;
        String key47 = "";
        key47 = CryptoException.xorDecodeMessage(key47);
        str += key47 + tcContentType;
        String key48 = "";
        key48 = RandomKeyGenerator.unscramble(key48);
        str += key48 + keyProtection;
        String key49 = "";
        key49 = CryptoException.xorDecodeMessage(key49);
        str += key49 + aaid;
        String key50 = "";
        key50 = RandomKeyGenerator.unscramble(key50);
        str += key50 + assertionScheme;
        String key51 = "";
        key51 = CryptoException.xorDecodeMessage(key51);
        str += key51 + title;
        String key52 = "";
        key52 = RandomKeyGenerator.unscramble(key52);
        str += key52 + attestationTypes;
        String key53 = "";
        key53 = CryptoException.xorDecodeMessage(key53);
        str += key53 + asmVersions;
        String key54 = "";
        key54 = RandomKeyGenerator.unscramble(key54);
        str += key54;
        return str;
    }

    // Decodes from the end, XOR-ing characters alternately with two fixed keys.
    public static String xorDecode(String s) {
        // The output array has the input's length, so each input character maps to exactly one
        // output character at the same index; a null input throws NullPointerException here.
        int length = s.length();
        char[] chars = new char[length];
        int index = length - 1;
        // Each pass handles a pair, stepping back two positions. For a 3-character input, index 2
        // is XOR-ed with 0x5e and index 1 with 0x6e, then index 0 with 0x5e, and the loop stops
        // because previous is -1. For a 4-character input, the first character instead gets 0x6e,
        // so which key the first character gets depends on whether the length is odd or even.
        while (index >= 0) {
            char current = s.charAt(index);
            int previous = index - 1;
            chars[index] = (char) (current ^ 0x5e);
            // Stops before reading index -1 when the length is odd and the front of the string has
            // been reached.
            if (previous < 0) {
                break;
            }
            // Index is moved back before chars[previous] is written, but previous was already
            // captured, so the write still lands on the character just before the one handled
            // above.
            index -= 2;
            chars[previous] = (char) (s.charAt(previous) ^ 0x6e);
        }
        return new String(chars);
    }

    /** Hidden-string decoder: returns its argument unchanged. */
    public static String decode(String s) {
        // Returns the very same reference, so a null argument comes back as null rather than
        // throwing.
        return s;
    }

    /** Hidden-string decoder: returns its argument unchanged. */
    public static String decodeString(String s) {
        return s;
    }
}
